/*
 * Reports a payment: success, or failure with a code and message.
 */
package com.meltavex.sdk.callback;

public interface RSDKPayCallback {
    void onPaySuccess();

    void onFail(int errorCode, String errorMessage);
}
