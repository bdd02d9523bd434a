package com.components;

import android.app.Activity;

import org.json.JSONObject;

/**
 * A statistics service that also hears the game's update checks.
 */
public interface StatisticsHelper {
    void checkUpdate(Activity activity, JSONObject params);
}
