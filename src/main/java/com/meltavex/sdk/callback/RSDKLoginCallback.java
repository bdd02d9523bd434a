/*
 * Delivers a finished login: the result on success, nothing otherwise.
 */
package com.meltavex.sdk.callback;

public interface RSDKLoginCallback {
    void onLoginSuccess(LoginResult result);

    void onFail();
}
