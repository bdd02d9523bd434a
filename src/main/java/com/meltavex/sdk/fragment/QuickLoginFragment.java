/*
 * Login page with three routes: Facebook login, guest login keyed by the device ID, and binding
 * the guest account. Facebook login either reuses a valid current access token or starts the
 * Facebook login flow, whose result reaches the callback registered in initData through
 * onActivityResult. Either way, doFacebookLogin sends the Facebook user ID to the server, stores
 * the returned user and reports to the ClientAPP login callback. Guest login goes through
 * User.login with this fragment as the listener, and closing the screen is left to the
 * FragmentListener set by the host.
 */
package com.meltavex.sdk.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.meltavex.sdk.R;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.activity.BindAccountActivity;
import com.meltavex.sdk.base.BaseFragment;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class QuickLoginFragment extends BaseFragment implements RequestListener {
    private CallbackManager callbackManager;
    /**
     * This flag stops a second Facebook login from starting while one is pending: a click clears
     * it, and only onActivityResult sets it again.
     */
    private boolean facebookCanLogin = true;
    private FragmentListener listener;

    @Override
    protected int getViewID() {
        return R.layout.pager_login_quick_login;
    }

    @Override
    protected void initData() {
        super.initData();
        // Without an initialized SDK no callback manager is made; ClientAPP initializes the SDK in
        // its onCreate.
        if (FacebookSdk.isInitialized()) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Only the Facebook user ID goes on to the server; the token itself is not
                    // sent.
                    doFacebookLogin(loginResult.getAccessToken().getUserId());
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(FacebookException error) {
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void initView() {
        super.initView();
        registClickListener(R.id.btn_login_fblogin, R.id.btn_login_quickLogin, R.id.btn_login_bindAccount);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_login_fblogin) {
            if (facebookCanLogin) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // A missing or expired token needs a new login asking for public_profile;
                // otherwise the current token's user ID is used directly, with no Facebook screen.
                if (accessToken == null || accessToken.isExpired()) {
                    Collection<String> permissions = new ArrayList<>();
                    permissions.add("public_profile");
                    LoginManager.getInstance().logInWithReadPermissions(getActivity(), permissions);
                } else {
                    doFacebookLogin(accessToken.getUserId());
                }
                // The flag is cleared after both branches, so reusing a token also blocks further
                // taps until onActivityResult runs.
                facebookCanLogin = false;
            }
        } else if (v.getId() == R.id.btn_login_quickLogin) {
            quickLogin();
        } else if (v.getId() == R.id.btn_login_bindAccount) {
            bindAccount();
        }
    }

    @Override
    public void onResult(int requestCode, JSONObject result) {
        finishActivity();
    }

    @Override
    public void onFail(int requestCode, int errorCode, String errorMessage) {
        toastOnFail(errorCode, errorMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login screen's result arrives here, and callbackManager hands it to the
        // callback registered in initData.
        if (callbackManager != null) {
            facebookCanLogin = true;
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void doFacebookLogin(final String fb_id) {
        // method(1) is the same value that BaseActivity names POST.
        new RequestUtil(getActivity()).urlKey(UrlKeys.RSDK_FB_LOGIN).method(1).add("fb_id", fb_id).go(new RequestListener() {
            @Override
            public void onResult(int requestCode, JSONObject result) {
                // The user is stored as current before the login callback runs, so UserManager
                // already reflects the login when the callback reacts.
                UserManager.getInstance(getContext()).setCurUser(User.fromJSON(result));
                com.meltavex.sdk.callback.LoginResult loginResult = new com.meltavex.sdk.callback.LoginResult(
                        result.optString("token"), result.optString("user_id"));
                loginResult.setUserName(result.optString("username"));
                getApp().getLoginCallback().onLoginSuccess(loginResult);
                finishActivity();
            }

            @Override
            public void onFail(int requestCode, int errorCode, String errorMessage) {
                // The screen is closed before failure is reported, so the callback runs with the
                // login UI already dismissed when a listener is set.
                finishActivity();
                getApp().getLoginCallback().onFail();
            }
        });
    }

    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

    public void quickLogin() {
        String deviceID = getApp().getDeviceID();
        // A stored guest for this device is reused, so the same guest account logs back in;
        // otherwise a new guest carries only the device ID.
        User guestUser = UserManager.getInstance(getActivity()).getGuestUser(deviceID);
        if (guestUser == null) {
            guestUser = new User();
            guestUser.setDeviceID(deviceID);
        }
        // The guest flag is set on both the stored and the new user before login.
        guestUser.setIsGuest(true);
        guestUser.login(getActivity(), this);
    }

    public void bindAccount() {
        String deviceID = getApp().getDeviceID();
        User guestUser = UserManager.getInstance(getActivity()).getGuestUser(deviceID);
        if (guestUser == null) {
            // Binding needs an existing guest record for this device; without one, only a message
            // is shown.
            toast(getString(R.string.com_meltavex_guest_account_not_found));
        } else {
            startActivity(new Intent(getActivity(), BindAccountActivity.class));
        }
    }

    /**
     * If no FragmentListener was set, nothing closes the screen.
     */
    private void finishActivity() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public interface FragmentListener {
        void onFinish();
    }
}
