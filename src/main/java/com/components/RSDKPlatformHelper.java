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
        super.init(activity);
        showStartLoadingView(activity);
    }

    @Override
    public void sdkInit(Activity activity, JSONObject params) {
        RSDK.getInstance().initWith(activity, getMetaDataValue(activity, "RSDK_APP_ID"),
                getMetaDataValue(activity, "AF_DEV_KEY"));
        super.sdkInit(activity, params);
    }

    @Override
    public void sdkLogin(Activity activity, JSONObject params) {
        RSDK.getInstance().login(activity, new RSDKLoginCallback() {
            @Override
            public void onLoginSuccess(LoginResult result) {
                answer("sdkLogin", "success", true, "token", result.getToken(),
                        "userId", result.getUserId(), "userName", result.getUserName());
            }

            @Override
            public void onFail() {
                answer("sdkLogin", "success", false);
            }
        });
    }

    /**
     * The game's params: userId, price, currency, productId, devPayload and notifyUrl.
     */
    @Override
    public void sdkPay(Activity activity, JSONObject params) {
        RSDK.getInstance().pay(activity, params.optString("userId"), params.optDouble("price", 0),
                params.optString("currency"), params.optString("productId"),
                params.optString("devPayload"), params.optString("notifyUrl"), new RSDKPayCallback() {
                    @Override
                    public void onPaySuccess() {
                        answer("sdkPay", "success", true);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        answer("sdkPay", "success", false, "code", errorCode, "msg", errorMessage);
                    }
                });
    }

    @Override
    public void sdkLogout(Activity activity, JSONObject params) {
        RSDK.getInstance().logOut(activity);
        super.sdkLogout(activity, params);
    }

    private void answer(String method, Object... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatchMessageToProxy(method, params);
    }
}
