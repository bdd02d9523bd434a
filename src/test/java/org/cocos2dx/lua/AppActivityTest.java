/*
 * Drives the game-facing PlatformProxy the way the engine would, by calling its methods with JSON,
 * and reads each reply from the log where the stubbed AndroidNDKHelper writes it as the method
 * name and its JSON. Each test starts with SdkTestSupport.start, so the backend and singletons are
 * new, and then builds an AppActivity, whose startup sets up the proxy. Replies are checked with
 * heard, which returns only the latest message for a name, so a second call's reply replaces the
 * first. Some tests also run the SDK's LoginActivity and uCrop's activity, passing intents and
 * results between them by hand.
 */
package org.cocos2dx.lua;

import static com.meltavex.sdk.SdkTestSupport.app;
import static com.meltavex.sdk.SdkTestSupport.await;
import static com.meltavex.sdk.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.components.PlatformHelper;
import com.meltavex.sdk.SdkTestSupport;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.activity.LoginActivity;
import com.meltavex.sdk.model.AppInfo;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.cocos2dx.easyndk.AndroidNDKHelper;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private AppActivity activity;
    private PlatformProxy proxy;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.start();
        // The activity is built after start so that its startup sees the new singletons and the
        // new server's URL.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        proxy = PlatformProxy.getInstance();
    }

    /** The last message the game heard under this name, or null. */
    public static JSONObject heard(String method) {
        // Keeps the last log message that begins with the method name followed by a space. The
        // space keeps "getDevice" from matching "getDeviceNetwork {...}", and the substring then
        // drops the name and the space, leaving only the JSON text.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AndroidNDKHelper.TAG)) {
            if (item.msg.startsWith(method + " ")) last = item.msg.substring(method.length() + 1);
        }
        try {
            // null means the method never replied; a reply that is not JSON fails the test.
            return last == null ? null : new JSONObject(last);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    static PlatformHelper helper() throws Exception {
        // The helper is read from the proxy's platformHelper field through reflection.
        Field field = PlatformProxy.class.getDeclaredField("platformHelper");
        field.setAccessible(true);
        return (PlatformHelper) field.get(PlatformProxy.getInstance());
    }

    @Test
    public void startSetsUpTheProxyAndCoversTheGameWithTheStartImage() throws Exception {
        assertSame(activity, proxy.activity);
        assertEquals("com.components.RSDKPlatformHelper", helper().getClass().getName());
        // Child 0 is the FrameLayout set by the engine activity's onCreate; child 1 is the start
        // image that covers it.
        assertEquals(2, content().getChildCount());
        assertTrue(content().getChildAt(1).getBackground() != null);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A cancelled album pick still replies to the game, with success false.
        activity.onActivityResult(PlatformHelper.REQUEST_ALBUM, Activity.RESULT_CANCELED, null);
        assertFalse(heard("selectAlbum").getBoolean("success"));
    }

    @Test
    public void sdkInitLoginPayAndLogoutAnswerTheGame() throws Exception {
        // sdkInit replies straight away, but the pay types arrive later from the server, hence the
        // wait.
        proxy.sdkInit(json("{}"));
        assertTrue(heard("sdkInit").getBoolean("isUseSDKLogin"));
        await(() -> !AppInfo.getInstance().getPayTypes().isEmpty());
        assertEquals("10001", AppInfo.getInstance().getAppID());
        proxy.sdkLogin(json("{}"));
        // Logging in hides the start image that covers the game.
        assertEquals(View.GONE, content().getChildAt(1).getVisibility());
        LoginActivity login = SdkTestSupport.next(activity, LoginActivity.class);
        // The login reply comes back asynchronously, so the test waits until heard finds it.
        login.findViewById(com.meltavex.sdk.R.id.btn_login_quickLogin).performClick();
        await(() -> heard("sdkLogin") != null);
        JSONObject answer = heard("sdkLogin");
        assertTrue(answer.getBoolean("success"));
        assertEquals(UserManager.getInstance(app()).getCurUser().getToken(), answer.getString("token"));
        assertEquals(String.valueOf(UserManager.getInstance(app()).getCurUser().getId()), answer.getString("userId"));
        // The game hears a failure with code -1, but the order still reaches the server. It is the
        // only order there, because each test has a new server.
        proxy.sdkPay(json("{\"userId\":\"1\",\"price\":6,\"currency\":\"CNY\",\"productId\":\"gem_60\"}"));
        await(() -> heard("sdkPay") != null);
        assertFalse(heard("sdkPay").getBoolean("success"));
        assertEquals(-1, heard("sdkPay").getInt("code"));
        assertEquals("gem_60", server.orders.values().iterator().next().getString("product_id"));
        proxy.sdkLogout(json("{}"));
        assertNull(UserManager.getInstance(app()).getCurUser());
        assertEquals(0, heard("sdkLogout").length());
    }

    @Test
    public void plainAnswers() throws Exception {
        proxy.loginResult(json("{\"a\":1}"));
        proxy.checkLogin(json("{\"need\":true}"));
        proxy.getUserName(json("{}"));
        proxy.checkUpdate(json("{}"));
        proxy.checkObbRes(json("{}"));
        proxy.switchAccount(json("{}"));
        // These methods reply with an empty JSON object; only checkLogin's reply carries need true
        // here.
        assertEquals(0, heard("loginResult").length());
        assertTrue(heard("checkLogin").getBoolean("need"));
        for (String method : new String[]{"getUserName", "checkUpdate", "checkObbRes", "switchAccount"}) {
            assertEquals(method, 0, heard(method).length());
        }
    }

    @Test
    public void platformInfoAndDeviceComeFromTheManifestAndThePackage() throws Exception {
        proxy.getPlatFormInfo(json("{}"));
        JSONObject info = heard("getPlatFormInfo");
        assertEquals("rsdk_google", info.getString("pt"));
        assertEquals("1.0.0", info.getString("appver"));
        assertEquals("com.meltavex.sdk", info.getString("identifier"));
        // The device string joins model and release with an underscore and turns spaces into
        // underscores, so "Pixel 5" with "11" gives "Pixel_5_11".
        assertEquals((Build.MODEL + "_" + Build.VERSION.RELEASE).replace(' ', '_'), info.getString("device"));
        proxy.getDevice(json("{}"));
        JSONObject device = heard("getDevice");
        assertEquals("rsdk_google", device.getString("pt"));
        assertEquals("com.meltavex.sdk", device.getString("bundleid"));
        assertEquals("global", device.getString("region"));
    }

    @Test
    public void deviceNetworkIsTheActiveTypeOrMinusOne() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        proxy.getDeviceNetwork(json("{}"));
        assertEquals(connectivity.getActiveNetworkInfo().getType(), heard("getDeviceNetwork").getInt("networkStatus"));
        // With no active network the reply is -1 instead of a network type.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        proxy.getDeviceNetwork(json("{}"));
        assertEquals(-1, heard("getDeviceNetwork").getInt("networkStatus"));
    }

    @Test
    public void openUrlOpensTheLinkAndNothingWithoutOne() throws Exception {
        // Without a link no activity is started.
        proxy.openUrl(json("{}"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        proxy.openUrl(json("{\"link\":\"https://game.example/news\"}"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://game.example/news"), opened.getData());
    }

    @Test
    public void backKeyAsksBeforeQuitting() {
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出游戏?", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Choosing the negative button closes the dialog without finishing the activity; the idle
        // lets the dismissal run.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps for uCrop to decode, crop and save
    public void selectAlbumPicksAnImageAndCropImageCropsIt() throws Exception {
        proxy.selectAlbum(json("{\"cut\":false}"));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Only after the read permission is granted does selectAlbum start the picker for result.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(PlatformHelper.REQUEST_ALBUM, picker.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The provider registered under the "media" authority answers the picked URI's query, so
        // the reported filePath is the DATA column of its row.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("/sdcard/DCIM/hero.jpg", heard("selectAlbum").getString("filePath"));

        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        // An empty filePath starts no crop.
        proxy.cropImage(json("{\"filePath\":\"\"}"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        File image = new File(activity.getCacheDir(), "hero.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a real 64x48 JPEG so that uCrop, under the native graphics mode, has an image
            // to decode.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        proxy.cropImage(json("{\"filePath\":\"" + image.getPath() + "\"}"));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlatformHelper.REQUEST_CROP, crop.requestCode);
        UCropActivity cropper = SdkTestSupport.open(UCropActivity.class, crop.intent);
        UCropView view = cropper.findViewById(com.yalantis.ucrop.R.id.ucrop);
        // The crop menu only works once uCrop has loaded the bitmap, and the activity finishes
        // only after it has saved the result.
        await(() -> view.getCropImageView().getViewBitmap() != null);
        shadowOf(cropper).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        await(cropper::isFinishing);
        // The result is handed back to AppActivity by hand, since Robolectric does not pass it
        // between the two activities.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        JSONObject cropped = heard("cropImage");
        assertTrue(cropped.getBoolean("success"));
        // The cropped image is saved as temp/image/temp.jpeg under the files directory, and it
        // must not be empty.
        assertEquals(activity.getFilesDir().getPath() + "/temp/image/temp.jpeg", cropped.getString("filePath"));
        assertTrue(new File(cropped.getString("filePath")).length() > 0);
    }

    /** The host's media store, holding one image. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{"/sdcard/DCIM/hero.jpg"});
            return row;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void uploadPutsTheObjectsIntoTheBucket() throws Exception {
        // Pointing the endpoint at the test server makes each upload land in server.objects under
        // "bucket/name", here "avatars/u1/...".
        proxy.initArea(json("{\"endpoint\":\"" + server.baseUrl() + "\",\"name\":\"avatars\"}"));
        proxy.initSts(json("{\"stsAccessId\":\"id\",\"stsSecretId\":\"secret\",\"stsSecretToken\":\"token\"}"));
        PlatformHelper helper = helper();
        File file = new File(activity.getFilesDir(), "hero.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        proxy.uploadWithFile(json("{\"name\":\"u1/hero.jpg\",\"content\":\"" + file.getPath() + "\"}"));
        // uploadWithContent is called on the helper directly and stores the given string itself as
        // the object.
        helper.uploadWithContent(json("{\"name\":\"u1/note.txt\",\"content\":\"hello\"}"));
        // These checks follow the calls without waiting, so the uploads finish within the calls.
        assertEquals(3, server.objects.get("avatars/u1/hero.jpg").length);
        assertEquals("hello", new String(server.objects.get("avatars/u1/note.txt"), StandardCharsets.UTF_8));
        // upload is "0" once the object is stored and "1" for a path with no file.
        assertEquals("0", heard("uploadWithFile").getString("upload"));
        assertEquals("0", heard("uploadWithContent").getString("upload"));
        proxy.uploadWithFile(json("{\"name\":\"u1/gone.jpg\",\"content\":\"" + file.getPath() + ".gone\"}"));
        assertEquals("1", heard("uploadWithFile").getString("upload"));
    }

    @Test
    public void moviePlaysFullScreenUntilItEnds() throws Exception {
        // Without a name no video view is added.
        proxy.moviePlay(json("{}"));
        assertEquals(2, content().getChildCount());
        proxy.moviePlay(json("{\"name\":\"intro\"}"));
        // With a name, the video view is added as a third child that plays name.mp4 from the files
        // directory, and it is removed when playback completes.
        VideoView movie = (VideoView) content().getChildAt(2);
        assertEquals(new File(activity.getFilesDir(), "intro.mp4").getPath(), shadowOf(movie).getVideoPath());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, movie.getLayoutParams().width);
        shadowOf(movie).getOnCompletionListener().onCompletion(null);
        assertEquals(2, content().getChildCount());
    }

    @Test
    public void totalMemoryIsMemTotalInKb() throws Exception {
        // Reads the /proc/meminfo of the machine running the tests and strips every non-digit, so
        // "MemTotal:  8000000 kB" must give 8000000.
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String first = meminfo.readLine();
            assertTrue(first.startsWith("MemTotal:"));
            assertEquals(Long.parseLong(first.replaceAll("\\D", "")), PlatformProxy.getSystemTotalMemory());
        }
    }
}
