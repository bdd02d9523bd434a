/*
 * Reports whether SDK setup finished: onSuccess, or onFail with no detail.
 */
package com.meltavex.sdk.callback;

public interface RSDKInitCallback {
    void onSuccess();

    void onFail();
}
