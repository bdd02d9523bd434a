/*
 * Collects a purchase's fields through setters, posts them to the order endpoint in create, and
 * keeps the order id the server returns. The pay type is sent by its server id. getRrOrderID stays
 * null until a create succeeds.
 */
package com.meltavex.sdk.model;

import android.content.Context;

import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import org.json.JSONObject;

/**
 * One purchase: what the game or the pay screen asks for, and the order id the server gives it.
 */
public class Order {
    private String productID;
    private String productName;
    private String userID;
    private String currency;
    private double price;
    private PayType payType;
    private String developerPayload;
    private String notifyUrl;
    private String token;
    private String rrOrderID;

    /**
     * Posts the order; on success the server's order id is kept before the listener is told.
     */
    public void create(Context context, final RequestListener listener) {
        // String fields that were never set go out as empty strings, because RequestUtil.add turns
        // null into "". String.valueOf sends a price of 4.99 as "4.99" and a price of 5 as "5.0".
        RequestUtil request = new RequestUtil(context).urlKey(UrlKeys.RSDK_CREATE_ORDER).method(1)
                .add("product_id", productID)
                .add("product_name", productName)
                .add("user_id", userID)
                .add("currency", currency)
                .add("price", String.valueOf(price))
                .add("pay_type", payType == null ? "" : String.valueOf(payType.getID()))
                .add("developer_payload", developerPayload)
                .add("notify_url", notifyUrl);
        // A token is added only if one was set. Otherwise RequestUtil.go adds the current user's
        // token; because it uses putIfAbsent, a token given here wins.
        if (token != null) request.add("token", token);
        request.go(new RequestListener() {
            @Override
            public void onResult(int tag, JSONObject data) {
                // Stored before the caller's listener runs, so its onResult can read getRrOrderID.
                // An answer without "rr_order_id" leaves it empty.
                rrOrderID = data.optString("rr_order_id");
                listener.onResult(tag, data);
            }

            @Override
            public void onFail(int tag, int ret, String msg) {
                listener.onFail(tag, ret, msg);
            }
        });
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public PayType getPayType() {
        return payType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRrOrderID() {
        return rrOrderID;
    }
}
