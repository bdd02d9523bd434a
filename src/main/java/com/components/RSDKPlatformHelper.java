/*
 * Routes the game's platform calls to the RSDK singleton and returns their outcomes as JSON
 * messages. The SDK is set up from two manifest meta-data values. Login and pay finish later
 * through SDK callbacks, and each callback sends one message named after its call, with a
 * "success" flag.
 */
package com.components;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.sdk.RSDK;
import com.meltavex.sdk.callback.LoginResult;
import com.meltavex.sdk.callback.RSDKLoginCallback;
import com.meltavex.sdk.callback.RSDKPayCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform helper of the RSDK: init, login, pay and logout go through the SDK. The manifest's
 * "PlatformClass" names it, and its "RSDK_APP_ID" and "AF_DEV_KEY" meta-data init the SDK.
 */
public class RSDKPlatformHelper extends PlatformHelper {

    @Override
    public void init(AppCompatActivity activity) {
        // The base class setup runs first, then the loading view is shown over the activity.
        super.init(activity);
        showStartLoadingView(activity);
    }

    @Override
    public void sdkInit(Activity activity, JSONObject params) {
        // The SDK receives its app id and key before the base class handles the init call.
        RSDK.getInstance().initWith(activity, getMetaDataValue(activity, "RSDK_APP_ID"),
                getMetaDataValue(activity, "AF_DEV_KEY"));
        super.sdkInit(activity, params);
    }

    @Override
    public void sdkLogin(Activity activity, JSONObject params) {
        // The base method is not called here, so the game hears of a login only through the
        // callback messages below.
        RSDK.getInstance().login(activity, new RSDKLoginCallback() {
            @Override
            public void onLoginSuccess(LoginResult result) {
                try {
                    dispatchMessageToProxy("sdkLogin", new JSONObject().put("success", true)
                            .put("token", result.getToken()).put("userId", result.getUserId())
                            .put("userName", result.getUserName()));
                } catch (JSONException e) {
                    // On a JSON error nothing is dispatched, so the game gets no "sdkLogin" answer
                    // for this attempt.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {
                try {
                    // A failed login carries no reason, only success false.
                    dispatchMessageToProxy("sdkLogin", new JSONObject().put("success", false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The game's params: userId, price, currency, productId, devPayload and notifyUrl.
     */
    @Override
    public void sdkPay(Activity activity, JSONObject params) {
        // Missing string fields are passed as empty strings, and a missing or non-numeric price as
        // 0, so the SDK always gets a full set of arguments.
        RSDK.getInstance().pay(activity, params.optString("userId"), params.optDouble("price", 0),
                params.optString("currency"), params.optString("productId"),
                params.optString("devPayload"), params.optString("notifyUrl"), new RSDKPayCallback() {
                    @Override
                    public void onPaySuccess() {
                        try {
                            dispatchMessageToProxy("sdkPay", new JSONObject().put("success", true));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        try {
                            // The SDK's error code and message are passed on as "code" and "msg".
                            dispatchMessageToProxy("sdkPay", new JSONObject().put("success", false)
                                    .put("code", errorCode).put("msg", errorMessage));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void sdkLogout(Activity activity, JSONObject params) {
        // The SDK session ends first, then the base class handles the logout.
        RSDK.getInstance().logOut(activity);
        super.sdkLogout(activity, params);
    }
}
