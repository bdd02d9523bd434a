/*
 * Shows a product and lets the signed-in user pay for it. initData builds an Order carrying the
 * current user's token and fetches the product named by the PAYCONFIG extra, and the reply fills
 * in the price and name. Spinner choices set the order's pay type, and the create button sends the
 * order, handing it to PayManager on success.
 */
package com.meltavex.sdk.activity;

import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.meltavex.sdk.PayManager;
import com.meltavex.sdk.R;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.model.AppInfo;
import com.meltavex.sdk.model.Order;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import org.json.JSONObject;

/**
 * 支付
 */
public class PayActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private Order order;
    private TextView priceView;
    private AppCompatSpinner payTypeSelectView;
    /**
     * The PAYCONFIG extra, used as the product ID for both the fetch and the order.
     */
    private String payConfig;
    public static final String PAYCONFIG = "com_meltavex_rsdk_pay_config";

    @Override
    public int getViewID() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initData() {
        super.initData();
        payConfig = getIntent().getStringExtra(PAYCONFIG);
        order = new Order();
        // Needs a current user on UserManager; that user's token is set on the order.
        order.setToken(UserManager.getInstance(this).getCurUser().getToken());
        pullProduct(payConfig);
    }

    @Override
    public void initView() {
        super.initView();
        payTypeSelectView = getView(R.id.spinner_pay_payList);
        payTypeSelectView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1
                , AppInfo.getInstance().getPayTypesDes(this)));
        payTypeSelectView.setOnItemSelectedListener(this);
        setViewString(R.id.tv_pay_goodsDes,UserManager.getInstance(this).getCurUser().getUsername().toUpperCase());
        priceView = getView(R.id.tv_pay_goodsPrice);
        setTitle(getString(R.string.com_meltavex_pay));
        registClickListener(R.id.btn_pay_createOrder);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_pay_createOrder) {  //创建订单
            createOrder();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner lists getPayTypesDes, so a position maps to getPayTypes by index; both lists
        // need the same order and length.
        order.setPayType(AppInfo.getInstance().getPayTypes().get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 获取商品信息
     */
    private void pullProduct(String productId) {
        // The product ID is set on the order before the request, so it is present whether or not
        // the reply has arrived.
        order.setProductID(productId);

        new RequestUtil(this).urlKey(UrlKeys.RSDK_GET_PRODUCT).method(POST)
                .add("product_id",productId)
                .go(new RequestListener() {
                    @Override
                    public void onResult(int flag, JSONObject response) {
                        // Builds HTML with the currency tag as a superscript before the price:
                        // currency_tag "$" and price "9.99" give "<sup>$</sup>9.99". Missing keys
                        // become empty strings through optString.
                        String price = String.format("<sup>%s</sup>%s",response.optString("currency_tag"),response.optString("price"));
                        priceView.setText(Html.fromHtml(price));
                        setViewString(R.id.tv_pay_goodsName,response.optString("product_name"));
                        order.setProductName(response.optString("product_name"));
                    }

                    @Override
                    public void onFail(int flag, int ret, String msg) {
                        // A failed fetch closes the screen, since there is no product to pay for.
                        toastOnFail(ret,msg);
                        finish();
                    }
                });
    }

    /**
     * 创建订单
     */
    private void createOrder(){
        order.create(this, new RequestListener() {
            @Override
            public void onResult(int flag, JSONObject response) {
                // Only a created order reaches PayManager; a failure toasts and leaves the screen
                // open for another attempt.
                PayManager.getInstance(PayActivity.this).pay(order);
            }

            @Override
            public void onFail(int flag, int ret, String msg) {
                toastOnFail(ret,msg);
            }
        });
    }
}
