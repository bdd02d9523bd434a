/*
 * Drives the SDK's account screens under Robolectric: init, the login tabs, account, guest and
 * Facebook login, registration, guest binding, the quick login screen, the password check, mail
 * binding and the agreement page. Each test starts the test support and uses a plain Activity as
 * the game. Most tests call init first, because login before init throws. Screens are reached by
 * clicks or by open and followed with next, and fields are filled with type. Answers come
 * asynchronously from the shared test server, so each result is awaited before it is asserted.
 */
package com.meltavex.sdk;

import static com.meltavex.sdk.SdkTestSupport.account;
import static com.meltavex.sdk.SdkTestSupport.app;
import static com.meltavex.sdk.SdkTestSupport.await;
import static com.meltavex.sdk.SdkTestSupport.init;
import static com.meltavex.sdk.SdkTestSupport.next;
import static com.meltavex.sdk.SdkTestSupport.open;
import static com.meltavex.sdk.SdkTestSupport.server;
import static com.meltavex.sdk.SdkTestSupport.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.android.material.tabs.TabLayout;
import com.meltavex.sdk.activity.AgreementActivity;
import com.meltavex.sdk.activity.BindAccountActivity;
import com.meltavex.sdk.activity.BindMailPhoneActivity;
import com.meltavex.sdk.activity.InputPsdActivity;
import com.meltavex.sdk.activity.LoginActivity;
import com.meltavex.sdk.activity.QuickLoginActivity;
import com.meltavex.sdk.activity.RegistActivity;
import com.meltavex.sdk.callback.LoginResult;
import com.meltavex.sdk.fragment.LoginFragment;
import com.meltavex.sdk.fragment.QuickLoginFragment;
import com.meltavex.sdk.callback.RSDKLoginCallback;
import com.meltavex.sdk.model.AppInfo;
import com.meltavex.sdk.model.PayType;
import com.meltavex.sdk.model.User;

import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Activity game;
    /**
     * Set by onLoginSuccess and polled with await. Tests reset it to null before a second login,
     * so the wait is not satisfied by the first result.
     */
    private LoginResult loggedIn;

    /**
     * onFail records nothing, so a failed login shows only as loggedIn staying null.
     */
    private final RSDKLoginCallback callback = new RSDKLoginCallback() {
        @Override
        public void onLoginSuccess(LoginResult result) {
            loggedIn = result;
        }

        @Override
        public void onFail() {
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Asks the SDK to log in from the game and returns the LoginActivity this starts. It must be
     * called after init, or login throws.
     */
    private LoginActivity loginScreen() {
        RSDK.getInstance().login(game, callback);
        return next(game, LoginActivity.class);
    }

    /**
     * Returns the first attached fragment of the given type. Calling it also confirms the tab's
     * fragment exists before its views are used, and a missing one fails the test with the class
     * name.
     */
    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getName());
    }

    /**
     * Sets text on the view with this id. That view must be an EditText, or the cast throws
     * ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void initKeepsTheAppIdAndLoadsThePayTypes() {
        // Before init, login throws a RuntimeException, which is why the other tests call init
        // first.
        assertThrows(RuntimeException.class, () -> RSDK.getInstance().login(game, callback));
        init();
        assertEquals("10001", AppInfo.getInstance().getAppID());
        // init loads exactly one pay type, Google Play.
        assertEquals(Collections.singletonList(PayType.GOOGLE_PLAY), AppInfo.getInstance().getPayTypes());
    }

    @Test
    public void loginScreenHasTwoTabsAndOpensTheLastUsersOne() {
        init();
        LoginActivity screen = loginScreen();
        TabLayout tabs = screen.findViewById(R.id.tl_login_select);
        // Tab 0 is quick login and tab 1 is account login.
        assertEquals("快速登录", tabs.getTabAt(0).getText().toString());
        assertEquals("账号登录", tabs.getTabAt(1).getText().toString());
        account("alice", "pw1");
        // Once an account has logged in, a fresh login screen opens its pager on item 1, the
        // account login tab.
        assertEquals(1, ((ViewPager) loginScreen().findViewById(R.id.vp_login_contentView)).getCurrentItem());
    }

    @Test
    public void accountLoginStoresTheUserAndAnswersTheGame() {
        init();
        account("alice", "pw1");
        // Removes the saved current user that account created. The form is then filled only by
        // type, and the stored user checked later comes from this login.
        UserManager.getInstance(app()).deleteUser(UserManager.getInstance(app()).getCurUser());
        LoginActivity screen = loginScreen();
        fragment(screen, LoginFragment.class);
        type(screen, R.id.et_login_username, "alice");
        type(screen, R.id.et_login_password, "wrong");
        screen.findViewById(R.id.btn_login_login).performClick();
        // The reply is asynchronous, so the test waits for any toast first. The toast shows the
        // server message with code 1002.
        await(() -> !toastText().isEmpty());
        assertEquals("wrong password (错误码 1002)", toastText());
        type(screen, R.id.et_login_password, "pw1");
        screen.findViewById(R.id.btn_login_login).performClick();
        await(() -> loggedIn != null);
        // The result given to the game matches the stored current user: the same token, and the
        // user id as the decimal string of its numeric id.
        User user = UserManager.getInstance(app()).getCurUser();
        assertEquals("alice", loggedIn.getUserName());
        assertEquals(user.getToken(), loggedIn.getToken());
        assertEquals(String.valueOf(user.getId()), loggedIn.getUserId());
        assertEquals("alice", UserManager.getInstance(app()).getLastLoginUserWithoutGuest().getUsername());
        // A successful login finishes the login screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedAccountsFillTheFieldsAndCanBeDeleted() {
        init();
        account("bob", "pw2");
        account("alice", "pw1");
        LoginActivity screen = loginScreen();
        fragment(screen, LoginFragment.class);
        AutoCompleteTextView username = screen.findViewById(R.id.et_login_username);
        EditText password = screen.findViewById(R.id.et_login_password);
        // With two saved accounts, the form is prefilled with the last one logged in, alice,
        // together with her password.
        assertEquals("alice", username.getText().toString());
        assertEquals("pw1", password.getText().toString());
        // Typing "al" narrows the dropdown to one row. Clicking position 0 fills that user's
        // password.
        username.setText("al");
        await(() -> username.getAdapter().getCount() == 1);
        username.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("pw1", password.getText().toString());
        // Empty text lists both saved accounts again.
        username.setText("");
        await(() -> username.getAdapter().getCount() == 2);
        ViewGroup parent = (ViewGroup) username.getParent();
        // The row built for position 0 is passed back as the recycled view for position 1 before
        // its delete button is clicked, so the deletion goes through a reused row. Afterwards bob
        // must head the saved list.
        View row = username.getAdapter().getView(0, null, parent);
        username.getAdapter().getView(1, row, parent);
        row.findViewById(R.id.bt_itemQuickLogin_delete).performClick();
        assertEquals("bob", UserManager.getInstance(app()).userListWithoutGuest().get(0).getUsername());
        // Deleting the remaining row empties both the saved list and the adapter.
        username.getAdapter().getView(0, null, parent).findViewById(R.id.bt_itemQuickLogin_delete).performClick();
        assertTrue(UserManager.getInstance(app()).userListWithoutGuest().isEmpty());
        assertEquals(0, username.getAdapter().getCount());
    }

    @Test
    public void guestLoginKeepsOneGuestForTheDevice() {
        init();
        LoginActivity screen = loginScreen();
        fragment(screen, QuickLoginFragment.class);
        screen.findViewById(R.id.btn_login_quickLogin).performClick();
        await(() -> loggedIn != null);
        // The guest created by quick login is stored under device "device-1", and its numeric id
        // is the user id given to the game.
        User guest = UserManager.getInstance(app()).getGuestUser("device-1");
        assertEquals(String.valueOf(guest.getId()), loggedIn.getUserId());
        assertTrue(screen.isFinishing());
        // Cleared so the second await waits for the second login.
        loggedIn = null;
        loginScreen().findViewById(R.id.btn_login_quickLogin).performClick();
        await(() -> loggedIn != null);
        assertEquals(String.valueOf(guest.getId()), loggedIn.getUserId());
        // A second guest login reuses the same guest: the same id, and still only one stored user.
        assertEquals(1, UserManager.getInstance(app()).userList().size());
    }

    @Test
    public void facebookLoginUsesTheCurrentTokenOrStartsTheFlow() {
        init();
        LoginActivity screen = loginScreen();
        fragment(screen, QuickLoginFragment.class);
        // With no current Facebook token, the button starts FacebookActivity for the login flow.
        AccessToken.setCurrentAccessToken(null);
        screen.findViewById(R.id.btn_login_fblogin).performClick();
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen = loginScreen();
        fragment(screen, QuickLoginFragment.class);
        // A token still valid for another hour is used at once, without the flow. The user name
        // becomes "fb" plus the token's user id, "777", giving "fb777".
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "100000000000001", "777",
                null, null, null, AccessTokenSource.TEST_USER, new Date(System.currentTimeMillis() + 3600000),
                new Date(), new Date(System.currentTimeMillis() + 3600000)));
        screen.findViewById(R.id.btn_login_fblogin).performClick();
        await(() -> loggedIn != null);
        assertEquals("fb777", loggedIn.getUserName());
        assertEquals(loggedIn.getToken(), UserManager.getInstance(app()).getCurUser().getToken());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registerRefusesDifferentPasswordsThenRegisters() {
        RegistActivity screen = open(RegistActivity.class, new Intent(app(), RegistActivity.class));
        type(screen, R.id.et_regist_username, "bob");
        type(screen, R.id.et_regist_password, "pw1");
        type(screen, R.id.et_regist_passwordConfirm, "pw2");
        screen.findViewById(R.id.btn_regist_regist).performClick();
        // Mismatched passwords are reported without waiting, so this check runs before any
        // request.
        assertEquals("两次输入的密码不一致", toastText());
        type(screen, R.id.et_regist_passwordConfirm, "pw1");
        screen.findViewById(R.id.btn_regist_regist).performClick();
        // Matching passwords register, finish the screen with RESULT_OK and toast success.
        await(screen::isFinishing);
        assertEquals("注册成功", toastText());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void guestBindTurnsTheDevicesGuestIntoAnAccount() {
        init();
        LoginActivity screen = loginScreen();
        fragment(screen, QuickLoginFragment.class);
        screen.findViewById(R.id.btn_login_bindAccount).performClick();
        // Before any guest has logged in on this device, the bind button only toasts that no guest
        // account was found.
        assertEquals("未找到游客账号", toastText());
        screen.findViewById(R.id.btn_login_quickLogin).performClick();
        await(() -> loggedIn != null);
        screen = loginScreen();
        fragment(screen, QuickLoginFragment.class);
        screen.findViewById(R.id.btn_login_bindAccount).performClick();
        // After a guest login, the same button starts the bind screen.
        BindAccountActivity bind = next(screen, BindAccountActivity.class);
        type(bind, R.id.et_bindAccount_username, "carol");
        type(bind, R.id.et_bindAccount_password, "pw3");
        type(bind, R.id.et_bindAccount_passwordConfirm, "pw3");
        bind.findViewById(R.id.btn_bindAccount_bindAccount).performClick();
        await(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // After binding, no guest remains for device-1, and carol is the last non-guest user.
        assertNull(UserManager.getInstance(app()).getGuestUser("device-1"));
        assertEquals("carol", UserManager.getInstance(app()).getLastLoginUserWithoutGuest().getUsername());
    }

    /** Opens the spinner as a user does and gives its list of rows. */
    private static ListView userRows(QuickLoginActivity screen) {
        screen.findViewById(R.id.spinner_quickLogin_userList).performClick();
        // Idling the main looper lets the spinner's popup open before the latest popup window is
        // read. Its content view is the row list.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void quickLoginScreenLogsInAsTheSelectedUserAndDeletesUsers() {
        init();
        QuickLoginActivity screen = open(QuickLoginActivity.class, new Intent(app(), QuickLoginActivity.class));
        // With no saved users, the quick login screen finishes at once and starts LoginActivity.
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        account("alice", "pw1");
        account("bob", "pw2");
        UserManager.getInstance(app()).setCurUser(null);
        // With two saved users and no current user, the screen stays open, and its register button
        // starts RegistActivity.
        screen = open(QuickLoginActivity.class, new Intent(app(), QuickLoginActivity.class));
        screen.findViewById(R.id.btn_login_regist).performClick();
        assertEquals(RegistActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Selecting row 1 and logging in makes bob the current user.
        shadowOf(userRows(screen)).performItemClick(1);
        screen.findViewById(R.id.btn_quickLogin_login).performClick();
        await(screen::isFinishing);
        assertEquals("bob", UserManager.getInstance(app()).getCurUser().getUsername());
        screen = open(QuickLoginActivity.class, new Intent(app(), QuickLoginActivity.class));
        userRows(screen).getChildAt(0).findViewById(R.id.bt_itemQuickLogin_delete).performClick();
        // After row 0 is deleted, idling lets the spinner update. bob still logs in, and one user
        // remains.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_quickLogin_login).performClick();
        await(screen::isFinishing);
        assertEquals("bob", UserManager.getInstance(app()).getCurUser().getUsername());
        assertEquals(1, UserManager.getInstance(app()).userList().size());
        screen = open(QuickLoginActivity.class, new Intent(app(), QuickLoginActivity.class));
        AppCompatSpinner users = screen.findViewById(R.id.spinner_quickLogin_userList);
        // Deleting the last user through the selected view empties the list, and the screen moves
        // on to LoginActivity.
        users.getSelectedView().findViewById(R.id.bt_itemQuickLogin_delete).performClick();
        assertTrue(UserManager.getInstance(app()).userList().isEmpty());
        next(screen, LoginActivity.class);
    }

    @Test
    public void passwordCheckThenBindContactInfo() {
        init();
        account("alice", "pw1");
        QuickLoginActivity screen = open(QuickLoginActivity.class, new Intent(app(), QuickLoginActivity.class));
        screen.findViewById(R.id.btn_quickLogin_bindContactInfo).performClick();
        // Binding contact info first requires the password check screen.
        InputPsdActivity check = next(screen, InputPsdActivity.class);
        type(check, R.id.et_inputPsd, "pw1");
        check.findViewById(R.id.bt_inputPsd_ok).performClick();
        await(check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // Robolectric does not route the checker's result back by itself, so receiveResult hands
        // the OK result to the quick login screen, which then shows the contact choice dialog.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("绑定邮箱", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog.getListView()).performItemClick(0);
        Intent bind = shadowOf(screen).getNextStartedActivity();
        // Picking item 0, mail, starts BindMailPhoneActivity with the bind-mail type.
        assertEquals(BindMailPhoneActivity.CONTACT_INFO_TYPE_BIND_MAIL,
                bind.getIntExtra(BindMailPhoneActivity.CONTACT_INFO_TYPE, -1));
    }

    @Test
    public void bindThenUnbindMail() {
        init();
        User user = account("alice", "pw1");
        BindMailPhoneActivity screen = bindScreen(BindMailPhoneActivity.CONTACT_INFO_TYPE_BIND_MAIL, user);
        // Masking with TYPE_MASK_CLASS drops variation flags, so only the plain text class is
        // compared.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) screen.findViewById(R.id.et_bindMailPhone_contactInfo))
                .getInputType() & InputType.TYPE_MASK_CLASS);
        type(screen, R.id.et_bindMailPhone_contactInfo, "alice@mail.test");
        screen.findViewById(R.id.btn_bindMailPhone_code).performClick();
        // The verification code is read from the test server's record for this address and then
        // typed in.
        await(() -> server.codeSentTo("alice@mail.test") != null);
        type(screen, R.id.et_bindMailPhone_code, server.codeSentTo("alice@mail.test"));
        screen.findViewById(R.id.btn_bindMailPhone_codeVerify).performClick();
        await(screen::isFinishing);
        // relogin fetches the user again, so the bound email is visible on it.
        assertEquals("alice@mail.test", relogin(user).getEmail());
        screen = bindScreen(BindMailPhoneActivity.CONTACT_INFO_TYPE_UNBIND_MAIL, user);
        // In unbind mode the contact field is disabled, and the code goes to the already bound
        // address.
        assertFalse(screen.findViewById(R.id.et_bindMailPhone_contactInfo).isEnabled());
        screen.findViewById(R.id.btn_bindMailPhone_code).performClick();
        await(() -> server.codeSentTo("alice@mail.test") != null);
        type(screen, R.id.et_bindMailPhone_code, server.codeSentTo("alice@mail.test"));
        screen.findViewById(R.id.btn_bindMailPhone_codeVerify).performClick();
        await(screen::isFinishing);
        // After unbinding, the email is an empty string, not null.
        assertEquals("", relogin(user).getEmail());
    }

    /**
     * Opens the bind screen with the contact type and the user as extras. SdkRulesTest reuses it.
     */
    static BindMailPhoneActivity bindScreen(int type, User user) {
        return open(BindMailPhoneActivity.class, new Intent(app(), BindMailPhoneActivity.class)
                .putExtra(BindMailPhoneActivity.CONTACT_INFO_TYPE, type)
                .putExtra(BindMailPhoneActivity.CONTACT_INFO_USER, user));
    }

    /**
     * Logs the given User in again, waits for the answer and returns that same object for callers
     * to read.
     */
    static User relogin(User user) {
        SdkTestSupport.Answer answer = new SdkTestSupport.Answer();
        user.login(app(), answer);
        await(() -> answer.done);
        return user;
    }

    @Test
    public void agreementPageLoadsFromTheBaseUrl() {
        AgreementActivity screen = open(AgreementActivity.class, new Intent(app(), AgreementActivity.class));
        WebView page = screen.findViewById(R.id.wb_agreement_content);
        // The agreement page loads the server base URL followed by "agreement".
        assertEquals(server.baseUrl() + "agreement", shadowOf(page).getLastLoadedUrl());
    }
}
