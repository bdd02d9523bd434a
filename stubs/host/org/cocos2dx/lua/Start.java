package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.meltavex.sdk.RSDK;
import com.meltavex.server.BackendServer;

import java.util.List;
import java.util.Objects;

import org.cocos2dx.easyndk.AndroidNDKHelper;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command, a stand-in for the device and the Cocos engine: it starts AppActivity under
 * Robolectric (the host) against the backend stand-in, then plays the engine's part for the calls in the system property
 * "calls" ("method {json} method {json} ..."), calling PlatformProxy by method name. It prints each
 * message that comes back to the game, each screen that opens and each intent that names no screen
 * of the app (a link, a permission request).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private int shown;

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        RSDK.getInstance().setBaseUrl(backend.baseUrl());
        System.out.println("backend stand-in: " + backend.baseUrl());
        Activity screen = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        JSONTokener calls = new JSONTokener(System.getProperty("calls", ""));
        while (calls.more()) {
            String method = calls.nextValue().toString();
            JSONObject params = (JSONObject) calls.nextValue();
            System.out.println("game -> " + method + " " + params);
            PlatformProxy.class.getMethod(method, JSONObject.class).invoke(PlatformProxy.getInstance(), params);
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            printMessages();
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (next.getComponent() == null) {
                    System.out.println("intent: " + next.getAction() + " " + Objects.toString(next.getData(), ""));
                    continue;
                }
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                System.out.println("screen: " + screen.getClass().getSimpleName());
            }
        }
    }

    private void printMessages() {
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(AndroidNDKHelper.TAG);
        for (; shown < messages.size(); shown++) {
            System.out.println("game <- " + messages.get(shown).msg);
        }
    }
}
