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

    /** The engine calls the receiver's methods by name; here the start command calls them. */
    public static void SetNDKReciever(Object receiver) {
    }

    public static void SendMessageWithParameters(String method, JSONObject params) {
        Log.i(TAG, method + " " + params);
    }
}
