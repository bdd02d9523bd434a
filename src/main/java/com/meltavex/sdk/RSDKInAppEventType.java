/*
 * Holds, for each in-game event, its AppsFlyer, Facebook and Firebase event names, which
 * EventLogger.logEvent reads.
 */
package com.meltavex.sdk;

public enum RSDKInAppEventType {
    /**
     * Names ending in an underscore are prefixes that EventLogger completes. For example, hero
     * level 7 gives c_hero_level_7 for AppsFlyer and Facebook, and level_up7 for Firebase.
     */
    HERO_LEVEL_ACHIEVED("c_hero_level_", "c_hero_level_", "level_up"),
    FIRST_PURCHASE("c_first_purchase_", "c_first_purchase_", "c_first_purchase_"),
    TUTORIAL_COMPLETION("af_tutorial_completion", "fb_mobile_tutorial_completion", "tutorial_complete"),
    LEVEL_ACHIEVED("af_level_achieved", "fb_mobile_level_achieved", "level_end"),
    COMPLETE_REGISTRATION("af_complete_registration", "fb_mobile_complete_registration", "sign_up");

    private String appsFlyerName = "";
    private String facebookName = "";
    private String googleName = "";

    RSDKInAppEventType(String appsFlyerName, String facebookName, String googleName) {
        this.appsFlyerName = appsFlyerName;
        this.facebookName = facebookName;
        this.googleName = googleName;
    }

    public String getAppsFlyerName() {
        return appsFlyerName;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public String getGoogleName() {
        return googleName;
    }
}
