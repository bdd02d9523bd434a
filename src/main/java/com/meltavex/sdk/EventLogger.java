/*
 * Forwards one in-game event to AppsFlyer, Facebook App Events and Firebase Analytics in a single
 * call. logEvent takes each service's event name from RSDKInAppEventType and, for two event types,
 * appends a parameter value to those names. It then turns the RSDKInAppEventParameterKey map into
 * a string-keyed map for AppsFlyer and into a Bundle. That Bundle is built the same way for
 * Facebook and for Firebase. The singleton keeps one Facebook logger, created lazily from the
 * first context passed in.
 */
package com.meltavex.sdk;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class EventLogger {
    private static EventLogger eventLoggerInstance;
    /**
     * Created on the first logEvent call from that call's context, then reused for every later
     * call.
     */
    private AppEventsLogger logger;

    private EventLogger() {

    }

    /**
     * Locking on the class lets only one instance be created even when first calls race.
     */
    public static EventLogger getInstance() {
        synchronized (EventLogger.class) {
            if (eventLoggerInstance == null) {
                eventLoggerInstance = new EventLogger();
            }
        }
        return eventLoggerInstance;
    }

    public void logEvent(Context context, RSDKInAppEventType eventType, Map<RSDKInAppEventParameterKey, Object> parameters) {
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }
        String fbEventName = eventType.getFacebookName();
        String afEventName = eventType.getAppsFlyerName();
        String googleName = eventType.getGoogleName();
        // The suffix parameter is removed from the caller's map, so it is not also sent as a
        // parameter; the map must therefore be mutable. For example HERO_LEVEL 5 turns the names
        // into c_hero_level_5, c_hero_level_5 and level_up5.
        if (eventType == RSDKInAppEventType.HERO_LEVEL_ACHIEVED && parameters.containsKey(RSDKInAppEventParameterKey.HERO_LEVEL)){
            String extEventName = parameters.get(RSDKInAppEventParameterKey.HERO_LEVEL).toString();
            parameters.remove(RSDKInAppEventParameterKey.HERO_LEVEL);
            afEventName += extEventName;
            fbEventName += extEventName;
            googleName += extEventName;
        }

        // Same pattern for FIRST_PURCHASE: a PRODUCT_NAME of gems gives c_first_purchase_gems for
        // all three services.
        if (eventType == RSDKInAppEventType.FIRST_PURCHASE && parameters.containsKey(RSDKInAppEventParameterKey.PRODUCT_NAME)){
            String extEventName = parameters.get(RSDKInAppEventParameterKey.PRODUCT_NAME).toString();
            parameters.remove(RSDKInAppEventParameterKey.PRODUCT_NAME);
            afEventName += extEventName;
            fbEventName += extEventName;
            googleName += extEventName;
        }

        AppsFlyerLib.getInstance().trackEvent(context, afEventName, buildAppsFlyerParams(parameters));
        logger.logEvent(fbEventName, buildFacebookParams(parameters));
        // Firebase gets a Bundle built by the same method as Facebook's, so its parameters carry
        // the Facebook-side key names.
        FirebaseAnalytics.getInstance(context).logEvent(googleName, buildFacebookParams(parameters));
    }

    /**
     * Keeps every entry, including null values and values of any type, under the AppsFlyer key
     * name.
     */
    private Map<String, Object> buildAppsFlyerParams(Map<RSDKInAppEventParameterKey, Object> params) {
        Map<String, Object> afParams = new HashMap<>();
        for (RSDKInAppEventParameterKey key : params.keySet()) {
            afParams.put(key.getAppsFlyerParameterKey(), params.get(key));
        }
        return afParams;
    }

    /**
     * Only Integer, String, Double and Float values are copied; nulls and any other type, such as
     * Long or Boolean, are left out of the Bundle.
     */
    private Bundle buildFacebookParams(Map<RSDKInAppEventParameterKey, Object> params) {
        Bundle fbParams = new Bundle();
        for (RSDKInAppEventParameterKey key : params.keySet()) {
            Object parameter = params.get(key);
            if (parameter != null) {
                if (parameter instanceof Integer) {
                    fbParams.putInt(key.getFacebookParameterKey(), (Integer)parameter);
                }
                else if (parameter instanceof String) {
                    fbParams.putString(key.getFacebookParameterKey(), (String)parameter);
                }
                else if (parameter instanceof Double) {
                    fbParams.putDouble(key.getFacebookParameterKey(), (Double)parameter);
                }
                else if (parameter instanceof Float) {
                    fbParams.putFloat(key.getFacebookParameterKey(), (Float)parameter);
                }
            }
        }
        return fbParams;
    }
}
