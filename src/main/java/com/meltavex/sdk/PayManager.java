/*
 * Starts a Google Play in-app purchase for an Order. pay acts only on the GOOGLE_PLAY pay type; it
 * connects the billing client, looks up the single product ID as an INAPP SKU and launches the
 * billing flow on the stored context. getInstance hands instances out only for a PayActivity
 * context. The singleton holds the first such context and its billing client for the life of the
 * process. Purchase results are delivered to this object's onPurchasesUpdated, since it is
 * registered as the client's listener.
 */
package com.meltavex.sdk;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.meltavex.sdk.activity.PayActivity;
import com.meltavex.sdk.model.Order;
import com.meltavex.sdk.model.PayConfig;
import com.meltavex.sdk.model.PayType;

import java.util.ArrayList;
import java.util.List;

public class PayManager implements PurchasesUpdatedListener {
    private static final String TAG = "PayManager";
    /**
     * Shared instance; once created, it is returned for every later PayActivity context while
     * staying bound to the first one.
     */
    private static PayManager payManager;

    private PayConfig pay;
    private Context context;

    private BillingClient billingClient;

    /**
     * Returns null for any context that is not a PayActivity, so callers must check the result
     * before calling pay.
     */
    public static PayManager getInstance(Context context) {
        if (!(context instanceof PayActivity)) return null;
        synchronized (PayManager.class) {
            if (payManager == null) {
                synchronized (PayManager.class) {
                    payManager = new PayManager(context);
                }
            }
        }

        return payManager;
    }

    private PayManager(Context context) {
        // enablePendingPurchases is set before build, and this object is registered as the
        // purchase-update listener.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        this.context = context;
    }

    public void pay(Order order) {
        if (order.getPayType() == PayType.GOOGLE_PLAY) {
            doGooglePay(order.getProductID());
        }
    }

    /**
     * Each call starts a new connection on the same client. The SKU query runs only once setup
     * reports OK. Any other setup result, or a disconnect, ends the attempt without any callback.
     */
    private void doGooglePay(final String productID) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK) {
                    List<String> skuList=new ArrayList<>();
                    skuList.add(productID);
                    SkuDetailsParams.Builder params=SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                            // Process the result.
                            if (result.getResponseCode()== BillingClient.BillingResponseCode.OK&&list!=null&&list.size()!=0){
                                // Launches a flow for each returned SKU whose ID equals productID;
                                // a failed or empty response launches nothing.
                                for (SkuDetails skuDetails :
                                        list) {
                                    if (skuDetails.getSku().equals(productID)){
                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(skuDetails)
                                                .build();
                                        // The cast needs the stored context to be an Activity,
                                        // which the PayActivity check in getInstance provides.
                                        billingClient.launchBillingFlow((Activity) context,flowParams);
                                    }
                                }
                            }
                        }
                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }
}
