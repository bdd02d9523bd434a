/*
 * Holds the app id and the server-enabled pay types in one shared instance. init stores the id,
 * fetches the list and then reports through the init callback. The getters read whatever the last
 * successful answer left.
 */
package com.meltavex.sdk.model;

import android.content.Context;

import com.meltavex.sdk.callback.RSDKInitCallback;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's id and the pay types the server allows for it, kept as a singleton.
 */
public class AppInfo {
    private static AppInfo appInfo;
    private String appID;
    private final List<PayType> payTypes = new ArrayList<>();

    private AppInfo() {}

    public static AppInfo getInstance() {
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (AppInfo.class) {
            if (appInfo == null) {
                appInfo = new AppInfo();
            }
        }
        return appInfo;
    }

    /**
     * The app id is kept at once; the pay types come from the server, then the callback is told.
     */
    public void init(Context context, String appID, final RSDKInitCallback callback) {
        // Set before the request because RequestUtil.go reads this id to add "app_id", so the app
        // info request itself carries it.
        this.appID = appID;
        new RequestUtil(context).urlKey(UrlKeys.RSDK_APP_INFO).method(1).go(new RequestListener() {
            @Override
            public void onResult(int tag, JSONObject data) {
                // Cleared first so that a repeated init replaces the list instead of adding to it.
                payTypes.clear();
                JSONArray ids = data.optJSONArray("pay_types");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    // Ids with no matching PayType are skipped. A missing "pay_types" array leaves
                    // the list empty but still counts as success.
                    PayType type = PayType.fromID(ids.optInt(i));
                    if (type != null) payTypes.add(type);
                }
                callback.onSuccess();
            }

            @Override
            public void onFail(int tag, int ret, String msg) {
                callback.onFail();
            }
        });
    }

    public String getAppID() {
        return appID;
    }

    public List<PayType> getPayTypes() {
        return payTypes;
    }

    public List<String> getPayTypesDes(Context context) {
        List<String> names = new ArrayList<>();
        for (PayType type : payTypes) {
            // Names come in the same order as payTypes.
            names.add(context.getString(type.getDesID()));
        }
        return names;
    }
}
