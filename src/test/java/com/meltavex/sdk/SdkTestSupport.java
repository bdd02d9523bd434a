/*
 * Gives every Robolectric test a new in-memory backend and cleared SDK singletons, then offers
 * helpers that drive the SDK's asynchronous calls by pumping the main looper until a condition
 * holds. start has to run before init, account or any other SDK call, because it points RSDK at
 * the new server's base URL and sets the device's ANDROID_ID. Tests read the static server field
 * to inspect the orders and objects it received.
 */
package com.meltavex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.meltavex.sdk.base.ClientAPP;
import com.meltavex.sdk.model.AppInfo;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.server.BackendServer;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the SDK's tests share: a fresh backend stand-in and fresh singletons for each test, and
 * waiting on the main looper for the server's answers.
 */
public class SdkTestSupport {
    public static BackendServer server;

    public static ClientAPP app() {
        return (ClientAPP) RuntimeEnvironment.getApplication();
    }

    public static void start() throws Exception {
        // The first test finds null here; later tests stop the previous server before its
        // replacement is created.
        if (server != null) server.stop();
        server = new BackendServer();
        for (Class<?> type : new Class<?>[]{RSDK.class, UserManager.class, AppInfo.class, PayManager.class,
                EventLogger.class, org.cocos2dx.lua.PlatformProxy.class}) {
            // Clears each field typed as its own class, such as a singleton's held instance, so
            // state from an earlier test does not carry over into this one.
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // A fixed ANDROID_ID keeps the device the same in every test.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        RSDK.getInstance().setBaseUrl(server.baseUrl());
    }

    /** RSDK.initWith as a game calls it, until the pay types are in. */
    public static void init() {
        RSDK.getInstance().initWith(app(), "10001", "afDevKey");
        // A non-empty pay-type list is the sign that the server's answer to initialisation has
        // arrived and been applied.
        await(() -> !AppInfo.getInstance().getPayTypes().isEmpty());
    }

    public static void await(BooleanSupplier done) {
        // At most 400 rounds of draining the main looper and sleeping 10 ms, roughly four seconds,
        // give the server thread time to answer.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last drain runs before the check, so a condition that becomes true during it still
        // passes; otherwise the test fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Registers an account on the server and logs it in, as the login screen does. */
    public static User account(String name, String password) {
        User user = new User();
        user.setUsername(name);
        user.setPassword(password);
        user.setDeviceID(app().getDeviceID());
        // Both onResult and onFail set done, so each wait ends on a refusal as well as on success;
        // this method does not check which one happened.
        Answer registered = new Answer();
        user.register(app(), registered);
        await(() -> registered.done);
        Answer loggedIn = new Answer();
        user.login(app(), loggedIn);
        await(() -> loggedIn.done);
        return user;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that this one started last, opened. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The started intent is checked against the expected class before the activity is built
        // from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    public static String toastText() {
        // Returns "" when no toast has been shown; otherwise the text comes from the toast's
        // custom view.
        if (ShadowToast.getLatestToast() == null) return "";
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast_toast)).getText().toString();
    }

    /** A request listener that keeps what it heard. */
    public static class Answer implements RequestListener {
        public boolean done;
        public JSONObject data;
        public int ret;
        public String msg;

        @Override
        public void onResult(int tag, JSONObject data) {
            // On success ret and msg keep their defaults; on failure data stays null.
            this.data = data;
            done = true;
        }

        @Override
        public void onFail(int tag, int ret, String msg) {
            this.ret = ret;
            this.msg = msg;
            done = true;
        }
    }
}
