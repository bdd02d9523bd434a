/*
 * Public entry point of the SDK, kept as a lazy singleton. initWith starts AppsFlyer and Facebook
 * and loads app data through AppInfo. login and pay both refuse to run until AppInfo holds an app
 * ID. pay first creates a server-side Order, then runs a Google Play Billing purchase. It consumes
 * the bought item and reports the purchase data and signature to the server before calling back.
 * Purchase analytics use the SKU details kept from the last launched billing flow, and the billing
 * client is replaced on every payment.
 */
package com.meltavex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltavex.sdk.activity.LoginActivity;
import com.meltavex.sdk.base.ClientAPP;
import com.meltavex.sdk.callback.LoginResult;
import com.meltavex.sdk.callback.RSDKInitCallback;
import com.meltavex.sdk.callback.RSDKLoginCallback;
import com.meltavex.sdk.callback.RSDKPayCallback;
import com.meltavex.sdk.model.AppInfo;
import com.meltavex.sdk.model.Order;
import com.meltavex.sdk.model.PayType;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RSDK {
    private static RSDK sdkInstance;
    private String baseUrl = "https://sdk-api.example/";
    private BillingClient billingClient;
    /**
     * Set when a billing flow launches and read by logPay, so revenue events describe the most
     * recently launched product.
     */
    private SkuDetails currentSkuDetails;

    private RSDK() {}

    public static RSDK getInstance() {
        synchronized (RSDK.class) {
            if (sdkInstance == null) {
                sdkInstance = new RSDK();
            }
        }
        return sdkInstance;
    }

    /**
     * Tracking starts before AppInfo init. The init callback ignores both outcomes, so a failed
     * init only shows when login or pay find no app ID and throw.
     */
    public void initWith(Context context, String appId, String afDevId) {
        startAfTracking(context, afDevId);
        AppInfo.getInstance().init(context, appId, new RSDKInitCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * The application context must be a ClientAPP or the casts throw. When Facebook is not yet
     * initialized it is only initialized here, and activateApp is not called on that path.
     */
    private void startAfTracking(Context context, String afDevId) {
        AppsFlyerLib.getInstance().init(afDevId,null,context.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking((ClientAPP) context.getApplicationContext());
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.activateApp((ClientAPP) context.getApplicationContext());
        }
        else {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
    }

    /**
     * The wrapping callback is stored on the ClientAPP before LoginActivity starts, so the
     * activity can report through it. On success the caller is told first, then af_login and a
     * Firebase login event are logged with no parameters.
     */
    public void login(Context context, RSDKLoginCallback callback) {
        if (TextUtils.isEmpty(AppInfo.getInstance().getAppID())) throw new RuntimeException("RSDK 尚未初始化");
        ((ClientAPP) context.getApplicationContext()).setLoginCallback(new RSDKLoginCallback() {
            @Override
            public void onLoginSuccess(LoginResult result) {
                callback.onLoginSuccess(result);
                Map<String, Object> params = new HashMap<>();
                AppsFlyerLib.getInstance().trackEvent(context, "af_login", params);
                Bundle bundle = new Bundle();
                FirebaseAnalytics.getInstance(context).logEvent("login", bundle);
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Signs out of Facebook only; the stored current user stays set.
     */
    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Throws when initWith has not loaded an app ID, and returns silently, with no callback, when
     * no user is logged in. The order is always GOOGLE_PLAY. Google Play runs only after the
     * server accepts the order, and a server failure goes to callback.onFail.
     */
    public void pay(final Context context, String userId, double price, String currency, String productId, String devPayload, String notifyUrl, RSDKPayCallback callback) {
        if (TextUtils.isEmpty(AppInfo.getInstance().getAppID())) throw new RuntimeException("RSDK 尚未初始化");
        if (UserManager.getInstance(context).getCurUser() == null) return;
        final Order order = new Order();
        order.setProductID(productId);
        order.setUserID(userId);
        order.setCurrency(currency);
        order.setPrice(price);
        order.setPayType(PayType.GOOGLE_PLAY);
        order.setDeveloperPayload(devPayload);
        order.setNotifyUrl(notifyUrl);
        order.create(context, new RequestListener() {
            @Override
            public void onResult(int status, JSONObject jsonObject) {
                doGooglePlay(context, order, callback);
            }

            @Override
            public void onFail(int status, int errorCode, String errorMessage) {
                callback.onFail(errorCode, errorMessage);
            }
        });
    }

    /**
     * Unlike the no-argument logOut, this also clears the stored current user.
     */
    public void logOut(Context context) {
        LoginManager.getInstance().logOut();
        UserManager.getInstance(context).setCurUser(null);
    }

    /**
     * A new BillingClient is built and connected for each payment, replacing the field that the
     * listeners below read. The context must be an Activity for launchBillingFlow.
     */
    private void doGooglePlay(final Context context, final Order order, final RSDKPayCallback callback) {
        final String productID = order.getProductID();
        billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // For each purchase this logs revenue from currentSkuDetails and consumes the
                // purchase so it can be bought again. It then posts pay_type, rr_order_id, the
                // purchase JSON and the signature to the pay callback endpoint. The post is sent
                // whatever the consume result, and the server's answer decides between
                // onPaySuccess and onFail.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (final Purchase purchase : purchases) {
                        logPay(context);
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                RequestUtil requestUtil = new RequestUtil(context);
                                requestUtil.urlKey(UrlKeys.RSDK_PAY_CALLBACK)
                                        .add("pay_type", "" + order.getPayType().getID())
                                        .add("rr_order_id", order.getRrOrderID())
                                        .add("purchase_data", purchase.getOriginalJson())
                                        .add("data_signature", purchase.getSignature())
                                        .method(1)
                                        .go(new RequestListener() {
                                            @Override
                                            public void onResult(int status, JSONObject jsonObject) {
                                                callback.onPaySuccess();
                                            }

                                            @Override
                                            public void onFail(int status, int errorCode, String errorMessage) {
                                                callback.onFail(errorCode, errorMessage);
                                            }
                                        });
                            }
                        });
                    }
                }
                else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // When the item is still owned, every INAPP history record is consumed. Each
                    // record whose consume returns OK is reported under this order's rr_order_id.
                    // Each accepted report calls onPaySuccess and restarts the whole purchase with
                    // a new client, so several records mean several success calls and several
                    // restarts.
                    billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult1, List<PurchaseHistoryRecord> list) {
                            if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (PurchaseHistoryRecord record : list) {
                                    ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(record.getPurchaseToken()).build();
                                    final String purchaseData = record.getOriginalJson();
                                    billingClient.consumeAsync(params, new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult2, String purchaseToken) {
                                            if (billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                RequestUtil requestUtil = new RequestUtil(context);
                                                requestUtil.urlKey(UrlKeys.RSDK_PAY_CALLBACK)
                                                        .add("pay_type", "" + order.getPayType().getID())
                                                        .add("rr_order_id", order.getRrOrderID())
                                                        .add("purchase_data", purchaseData)
                                                        .add("data_signature", record.getSignature())
                                                        .method(1)
                                                        .go(new RequestListener() {
                                                            @Override
                                                            public void onResult(int status, JSONObject jsonObject) {
                                                                callback.onPaySuccess();
                                                                doGooglePlay(context, order, callback);
                                                            }

                                                            @Override
                                                            public void onFail(int status, int errorCode, String errorMessage) {
                                                                callback.onFail(errorCode, errorMessage);
                                                            }
                                                        });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                else {
                    // Any other response code, such as a user cancel, is passed to onFail with the
                    // billing debug message.
                    callback.onFail(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        }).enablePendingPurchases().build();
        // A setup failure reports -1 with a string resource message; a later disconnect is
        // ignored.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(productID);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                            // Process the result.
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() != 0) {
                                // Only the SKU whose ID equals productID is stored and launched;
                                // an error or an empty list goes to onFail instead.
                                for (SkuDetails skuDetails :
                                        list) {
                                    if (skuDetails.getSku().equals(productID)) {
                                        currentSkuDetails = skuDetails;
                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetails)
                                                .build();
                                        billingClient.launchBillingFlow((Activity) context, flowParams);
                                    }
                                }
                            }
                            else {
                                callback.onFail(result.getResponseCode(), result.getDebugMessage());
                            }
                        }
                    });
                }
                else {
                    callback.onFail(-1, context.getString(R.string.com_meltavex_google_play_service_error));
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Sends with a null listener, so no result is reported back. game_id is filled from
     * userRoleName, and roleLevel is sent as text.
     */
    public void logBI(Context context, String gameName, String gameServerName, String userRoleName, long roleLevel, String remainDiamond) {
        RequestUtil requestUtil = new RequestUtil(context);
        requestUtil.urlKey(UrlKeys.RSDK_LOGBI)
                .method(1)
                .add("game_id", userRoleName)
                .add("game_name", gameName)
                .add("game_server_name", gameServerName)
                .add("game_lv", String.valueOf(roleLevel))
                .add("game_diamond_remain", remainDiamond)
                .go(null);
    }

    /**
     * Does nothing until a billing flow has stored SKU details. The price in micros is divided as
     * a float, so 1990000 micros becomes 1.99. That value goes to both AppsFlyer af_revenue and
     * the Facebook purchase amount, with the SKU's currency code.
     */
    private void logPay(Context context) {
        if (currentSkuDetails != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("af_revenue", currentSkuDetails.getOriginalPriceAmountMicros() / 1000000F);
            params.put("af_content_type", "Google Play");
            params.put("af_content_id", currentSkuDetails.getSku());
            params.put("af_currency", currentSkuDetails.getPriceCurrencyCode());
            AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", params);
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logPurchase(new BigDecimal(currentSkuDetails.getOriginalPriceAmountMicros() / 1000000F), Currency.getInstance(currentSkuDetails.getPriceCurrencyCode()));
        }
    }
}
