package com.meltavex.sdk.net;

import com.meltavex.sdk.RSDK;

/**
 * The server's paths. toString gives the path, to be put after the base URL; BASE_URL gives the
 * base URL that RSDK holds now.
 */
public enum UrlKeys {
    BASE_URL(""),
    RSDK_AGREEMENT("agreement"),
    RSDK_APP_INFO("app/info"),
    RSDK_LOGIN("user/login"),
    RSDK_GUEST_LOGIN("user/guest_login"),
    RSDK_FB_LOGIN("user/fb_login"),
    RSDK_REGISTER("user/register"),
    RSDK_BIND_ACCOUNT("user/bind"),
    RSDK_PHONE_CODE("phone/code"),
    RSDK_PHONE_VERIFY("phone/verify"),
    RSDK_EMAIL_CODE("email/code"),
    RSDK_EMAIL_VERIFY("email/verify"),
    RSDK_GET_PRODUCT("product/get"),
    RSDK_CREATE_ORDER("order/create"),
    RSDK_PAY_CALLBACK("order/pay_callback"),
    RSDK_LOGBI("log/bi");

    private final String path;

    UrlKeys(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        if (this == BASE_URL) return RSDK.getInstance().getBaseUrl();
        return path;
    }
}
