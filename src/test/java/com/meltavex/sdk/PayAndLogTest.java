/*
 * Covers payment, log out, BI records, in-app event names and base URL switching. setUp starts the
 * test support, builds a plain game activity and calls init before every test. Server effects are
 * read from the test server's orders and biRecords, with await where the SDK answers
 * asynchronously.
 */
package com.meltavex.sdk;

import static com.meltavex.sdk.SdkTestSupport.account;
import static com.meltavex.sdk.SdkTestSupport.app;
import static com.meltavex.sdk.SdkTestSupport.await;
import static com.meltavex.sdk.SdkTestSupport.init;
import static com.meltavex.sdk.SdkTestSupport.open;
import static com.meltavex.sdk.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.meltavex.sdk.activity.AgreementActivity;
import com.meltavex.sdk.activity.PayActivity;
import com.meltavex.sdk.callback.RSDKPayCallback;
import com.meltavex.server.BackendServer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PayAndLogTest {
    private Activity game;
    /**
     * Holds "paid", or the failure code and message joined by a space. It stays null until a pay
     * callback fires.
     */
    private String payFailure;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        init();
    }

    private final RSDKPayCallback payCallback = new RSDKPayCallback() {
        @Override
        public void onPaySuccess() {
            payFailure = "paid";
        }

        @Override
        public void onFail(int errorCode, String errorMessage) {
            payFailure = errorCode + " " + errorMessage;
        }
    };

    @Test
    public void payCreatesTheOrderThenBillingAnswersUnpaid() {
        account("alice", "pw1");
        // Pays 6 CNY for product gem_60 with developer payload "payload".
        RSDK.getInstance().pay(game, "10001", 6, "CNY", "gem_60", "payload", "", payCallback);
        await(() -> payFailure != null);
        // Billing is unavailable here, so the callback gets code -1. The order created on the
        // server stays unpaid.
        assertEquals("-1 Google Play 服务不可用", payFailure);
        JSONObject order = server.orders.values().iterator().next();
        assertEquals("gem_60", order.optString("product_id"));
        assertEquals("payload", order.optString("developer_payload"));
        assertFalse(order.optBoolean("paid"));
    }

    @Test
    public void payScreenShowsTheProductAndCreatesTheOrder() {
        account("alice", "pw1");
        PayActivity screen = open(PayActivity.class, new Intent(app(), PayActivity.class)
                .putExtra(PayActivity.PAYCONFIG, "gem_60"));
        TextView name = screen.findViewById(R.id.tv_pay_goodsName);
        // The product loads asynchronously, so the test waits for the name before reading the
        // other fields.
        await(() -> name.getText().length() > 0);
        assertEquals("60 钻石", name.getText().toString());
        assertEquals("¥6", ((TextView) screen.findViewById(R.id.tv_pay_goodsPrice)).getText().toString());
        assertEquals("ALICE", ((TextView) screen.findViewById(R.id.tv_pay_goodsDes)).getText().toString());
        assertEquals("Google Play", ((AppCompatSpinner) screen.findViewById(R.id.spinner_pay_payList)).getSelectedItem());
        screen.findViewById(R.id.btn_pay_createOrder).performClick();
        await(() -> !server.orders.isEmpty());
        JSONObject order = server.orders.values().iterator().next();
        assertEquals("gem_60", order.optString("product_id"));
        // An order created from the screen records pay_type "1" for Google Play together with the
        // current user's token.
        assertEquals("1", order.optString("pay_type"));
        assertEquals(UserManager.getInstance(app()).getCurUser().getToken(), order.optString("token"));
    }

    @Test
    public void logOutClearsFacebookAndWithAContextTheUser() {
        account("alice", "pw1");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "100000000000001", "777", null, null, null,
                AccessTokenSource.TEST_USER, new Date(System.currentTimeMillis() + 3600000), new Date(), null));
        // logOut without a context clears only the Facebook token. The current user is cleared
        // only by logOut with a context.
        RSDK.getInstance().logOut();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNotNull(UserManager.getInstance(app()).getCurUser());
        RSDK.getInstance().logOut(app());
        assertNull(UserManager.getInstance(app()).getCurUser());
    }

    @Test
    public void logBISendsTheRolesData() {
        // The arguments map to record fields: "server 1" to game_server_name, "hero" to game_id,
        // 12 to game_lv "12" and "300" to game_diamond_remain. app_id comes from init.
        RSDK.getInstance().logBI(app(), "game", "server 1", "hero", 12, "300");
        await(() -> !server.biRecords.isEmpty());
        Map<String, String> record = server.biRecords.get(0);
        assertEquals("hero", record.get("game_id"));
        assertEquals("server 1", record.get("game_server_name"));
        assertEquals("12", record.get("game_lv"));
        assertEquals("300", record.get("game_diamond_remain"));
        assertEquals("10001", record.get("app_id"));
    }

    @Test
    public void eventsGoOutUnderTheComposedNames() {
        // Debug logging of app events lets the test read the sent events from the
        // FacebookSDK.AppEvents log tag.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Map<RSDKInAppEventParameterKey, Object> params = new HashMap<>();
        params.put(RSDKInAppEventParameterKey.HERO_LEVEL, 12);
        params.put(RSDKInAppEventParameterKey.ROLE_NAME, "hero");
        EventLogger.getInstance().logEvent(app(), RSDKInAppEventType.HERO_LEVEL_ACHIEVED, params);
        params.clear();
        params.put(RSDKInAppEventParameterKey.PRODUCT_NAME, "gems");
        EventLogger.getInstance().logEvent(app(), RSDKInAppEventType.FIRST_PURCHASE, params);
        EventLogger.getInstance().logEvent(app(), RSDKInAppEventType.TUTORIAL_COMPLETION, new HashMap<>());
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) events.append(item.msg);
        // The level goes into the event name, as c_hero_level_12, and not into a heroLevel
        // parameter. The product name forms c_first_purchase_gems, and tutorial completion uses
        // fb_mobile_tutorial_completion.
        assertTrue(events.toString(), events.toString().contains("\"_eventName\":\"c_hero_level_12\""));
        assertTrue(events.toString().contains("\"roleName\":\"hero\""));
        assertFalse(events.toString().contains("heroLevel"));
        assertTrue(events.toString().contains("\"_eventName\":\"c_first_purchase_gems\""));
        assertTrue(events.toString().contains("\"_eventName\":\"fb_mobile_tutorial_completion\""));
    }

    @Test
    public void setBaseUrlMovesRequestsAndTheAgreementPage() throws Exception {
        // A second test server. After setBaseUrl, both BI records and the agreement page go to it.
        // finally stops it even when an assertion fails.
        BackendServer other = new BackendServer();
        try {
            RSDK.getInstance().setBaseUrl(other.baseUrl());
            RSDK.getInstance().logBI(app(), "game", "s1", "hero", 1, "0");
            await(() -> !other.biRecords.isEmpty());
            assertTrue(server.biRecords.isEmpty());
            WebView page = open(AgreementActivity.class, new Intent(app(), AgreementActivity.class))
                    .findViewById(R.id.wb_agreement_content);
            assertEquals(other.baseUrl() + "agreement", shadowOf(page).getLastLoadedUrl());
        } finally {
            other.stop();
        }
    }
}
