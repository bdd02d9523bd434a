/*
 * Names each event parameter twice, as an AppsFlyer key and a Facebook key. EventLogger uses the
 * first for AppsFlyer and the second for both the Facebook and Firebase bundles. HERO_LEVEL and
 * PRODUCT_NAME are also read by EventLogger to extend event names.
 */
package com.meltavex.sdk;

public enum RSDKInAppEventParameterKey {
    REGISTRATION_METHOD("af_registration_method", "fb_registration_method"),
    TUTORIAL_ID("af_tutorial_id", "fb_content_id"),
    TUTORIAL_SUCCESS("af_success", "fb_success"),
    TUTORIAL_CONTENT("af_content", "fb_content"),
    /**
     * These constants use the same key string for both services.
     */
    HERO_NAME("heroName", "heroName"),
    HERO_LEVEL("heroLevel", "heroLevel"),
    ROLE_NAME("roleName", "roleName"),
    ROLE_ID("roleId", "roleId"),
    ROLE_LEVEL("af_level", "fb_level"),
    PRODUCT_NAME("productName", "productName"),
    PURCHASE_PRICE("af_price", "price"),
    PURCHASE_CURRENCY("af_currency", "fb_currency");

    private String appsFlyerParameterKey = "";
    private String facebookParameterKey = "";

    RSDKInAppEventParameterKey(String appsFlyerParameterKey, String facebookParameterKey) {
        this.appsFlyerParameterKey = appsFlyerParameterKey;
        this.facebookParameterKey = facebookParameterKey;
    }

    public String getAppsFlyerParameterKey() {
        return appsFlyerParameterKey;
    }

    public String getFacebookParameterKey() {
        return facebookParameterKey;
    }
}
