/*
 * Checks the platform helper's rules on a started game activity under Robolectric: meta-data
 * lookup, the album permission flow, activity results and uploads. setUp starts the SDK test
 * support, builds the activity, initialises the helper and points its call handler at the platform
 * proxy. Each test then reads the replies sent back to the game with heard.
 */
package com.components;

import static org.cocos2dx.lua.AppActivityTest.heard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.meltavex.sdk.SdkTestSupport;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.PlatformProxy;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformRulesTest {
    private AppActivity activity;
    private final PlatformHelper helper = new RSDKPlatformHelper();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.start();
        // setup() drives the activity through create, start and resume, so the helper is
        // initialised against a live activity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        helper.init(activity);
        helper.setCallHandler(PlatformProxy.getInstance());
    }

    @Test
    public void metaDataIsTextOrEmptyWhenMissing() {
        assertEquals("10001", helper.getMetaDataValue(activity, "RSDK_APP_ID"));
        // A key absent from the manifest meta-data gives an empty string rather than null.
        assertEquals("", helper.getMetaDataValue(activity, "NoSuchKey"));
    }

    @Test
    public void albumWithCutUsesTheCropCodeAndADeniedPermissionOpensNothing() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        helper.selectAlbum(new JSONObject("{\"cut\":true}"));
        // selectAlbum first starts the system permission request. The denial starts nothing after
        // it, so the next activity read after the grant is the album pick with the crop code.
        helper.onRequestPermissionsResult(activity, 1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        helper.onRequestPermissionsResult(activity, 1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PlatformHelper.REQUEST_ALBUM_CROP, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cancelledCropSendsNothingAndCancelledAlbumFails() throws Exception {
        // A cancelled crop sends no cropImage reply, while an OK album result without intent data
        // is answered with success false.
        helper.onActivityResult(activity, PlatformHelper.REQUEST_CROP, Activity.RESULT_CANCELED, new Intent());
        assertNull(heard("cropImage"));
        helper.onActivityResult(activity, PlatformHelper.REQUEST_ALBUM_CROP, Activity.RESULT_OK, null);
        assertEquals(false, heard("selectAlbum").getBoolean("success"));
    }

    @Test
    public void uploadWithoutAClientFails() throws Exception {
        // With no upload client set up, the reply's upload field is "1".
        helper.uploadWithContent(new JSONObject("{\"name\":\"u1/note.txt\",\"content\":\"hello\"}"));
        assertEquals("1", heard("uploadWithContent").getString("upload"));
    }
}
