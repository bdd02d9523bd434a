/*
 * Tests SDK rules below the screens: request outcomes, user queries, the user list filter, phone
 * binding and verification errors. setUp only starts the test support, and the tests that need an
 * app id call init themselves.
 */
package com.meltavex.sdk;

import static com.meltavex.sdk.AccountTest.bindScreen;
import static com.meltavex.sdk.AccountTest.relogin;
import static com.meltavex.sdk.SdkTestSupport.account;
import static com.meltavex.sdk.SdkTestSupport.app;
import static com.meltavex.sdk.SdkTestSupport.await;
import static com.meltavex.sdk.SdkTestSupport.server;
import static com.meltavex.sdk.SdkTestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.meltavex.sdk.SdkTestSupport.Answer;
import com.meltavex.sdk.activity.BindMailPhoneActivity;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;
import com.meltavex.server.BackendServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    @Before
    public void setUp() throws Exception {
        SdkTestSupport.start();
    }

    /**
     * Builds a get-product request with method 0 and tag 7 and waits until its answer is done.
     */
    private static Answer request(String productId) {
        Answer answer = new Answer();
        new RequestUtil(app()).urlKey(UrlKeys.RSDK_GET_PRODUCT).method(0).tag(7).add("product_id", productId).go(answer);
        await(() -> answer.done);
        return answer;
    }

    @Test
    public void requestAnswersDataRefusalOrConnectionFailure() {
        assertEquals("60 钻石", request("gem_60").data.optString("product_name"));
        Answer refused = request("none");
        // A refused request carries the server's code and message instead of data.
        assertEquals(BackendServer.UNKNOWN_PRODUCT, refused.ret);
        assertEquals("unknown product", refused.msg);
        server.stop();
        // With the server stopped, the request fails with ret -1.
        assertEquals(-1, request("gem_60").ret);
    }

    @Test
    public void userQueriesTellGuestsAndTheLastUser() {
        UserManager users = UserManager.getInstance(app());
        users.saveUser(new User(1L, "guest1", null, "device-1", true, 300, null, null, null));
        users.saveUser(new User(2L, "alice", "pw", "device-1", false, 200, null, null, null));
        // Given 300, 200 and 100 in the sixth argument, the asserts expect guest1 as the last
        // login overall and alice as the last non-guest.
        users.saveUser(new User(3L, "guest3", null, "device-2", true, 100, null, null, null));
        assertEquals("guest1", users.getGuestUser("device-1").getUsername());
        // A device without a guest gives null.
        assertNull(users.getGuestUser("device-3"));
        assertEquals("guest1", users.getLastLoginUser().getUsername());
        assertEquals("alice", users.getLastLoginUserWithoutGuest().getUsername());
        assertEquals(1, users.userListWithoutGuest().size());
    }

    @Test
    public void userListFilterMatchesNamePrefixesWithoutCase() {
        User alice = new User(1L, "alice", null, null, false, 0, null, null, null);
        UserListAdapter adapter = new UserListAdapter(app(), Arrays.asList(alice,
                new User(2L, "Alan", null, null, false, 0, null, null, null),
                new User(3L, "bob", null, null, false, 0, null, null, null)));
        int[] count = {-1};
        // "AL" matches alice and Alan regardless of case but not bob, so the count is 2.
        // convertResultToString gives the user name.
        adapter.getFilter().filter("AL", matched -> count[0] = matched);
        await(() -> count[0] != -1);
        assertEquals(2, count[0]);
        assertEquals("alice", adapter.getFilter().convertResultToString(alice));
    }

    @Test
    public void phoneBindAndUnbindSendThePhoneKeys() {
        SdkTestSupport.init();
        User user = account("alice", "pw1");
        // Binds and then unbinds the same number, logging in again after each step, so the phone
        // ends up an empty string.
        for (int type : new int[]{BindMailPhoneActivity.CONTACT_INFO_TYPE_BIND_PHONE,
                BindMailPhoneActivity.CONTACT_INFO_TYPE_UNBIND_PHONE}) {
            BindMailPhoneActivity screen = bindScreen(type, user);
            ((EditText) screen.findViewById(R.id.et_bindMailPhone_contactInfo)).setText("5551234");
            screen.findViewById(R.id.btn_bindMailPhone_code).performClick();
            await(() -> server.codeSentTo("5551234") != null);
            ((EditText) screen.findViewById(R.id.et_bindMailPhone_code)).setText(server.codeSentTo("5551234"));
            screen.findViewById(R.id.btn_bindMailPhone_codeVerify).performClick();
            await(screen::isFinishing);
            relogin(user);
        }
        assertEquals("", user.getPhoneNum());
    }

    @Test
    public void wrongCodeIsRefusedAndNoTypeIsAFormatError() {
        SdkTestSupport.init();
        User user = account("alice", "pw1");
        BindMailPhoneActivity screen = bindScreen(BindMailPhoneActivity.CONTACT_INFO_TYPE_BIND_MAIL, user);
        ((EditText) screen.findViewById(R.id.et_bindMailPhone_contactInfo)).setText("a@mail.test");
        // Verifying before any code was requested is refused with a toast carrying 1004.
        screen.findViewById(R.id.btn_bindMailPhone_codeVerify).performClick();
        await(() -> toastText().contains("1004"));
        // Type -1 is not a contact type, so requesting a code toasts a format error.
        bindScreen(-1, user).requestCode(1);
        assertEquals("格式错误", toastText());
    }
}
