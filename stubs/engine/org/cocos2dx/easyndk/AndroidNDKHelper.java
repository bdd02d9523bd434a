package org.cocos2dx.easyndk;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Cocos2d-x engine's NDK bridge, which can't be had here. The game side of a
 * message is this log: each one is logged under the tag "AndroidNDKHelper" as the method name and
 * its JSON.
 */
public class AndroidNDKHelper {
    public static final String TAG = "AndroidNDKHelper";
    private static Object receiver;

    public static void SetNDKReciever(Object receiver) {
        AndroidNDKHelper.receiver = receiver;
    }

    public static Object getReceiver() {
        return receiver;
    }

    public static void SendMessageWithParameters(String method, JSONObject params) {
        Log.i(TAG, method + " " + params);
    }
}
