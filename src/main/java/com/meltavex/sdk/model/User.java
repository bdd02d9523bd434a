/*
 * Holds one user's credentials and the server's answer, and runs guest or account login,
 * registration, and binding of a guest to an account. After a successful login or bind, the answer
 * is merged into this object through update, stamped with the time and saved through UserManager;
 * login also makes this user current. The no-argument constructor serves fromJSON and the full one
 * serves UserDao.
 */
package com.meltavex.sdk.model;

import android.content.Context;

import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.base.ClientAPP;
import com.meltavex.sdk.callback.LoginResult;
import com.meltavex.sdk.callback.RSDKLoginCallback;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A user of this device, stored through UserDao with the server's user id as its key, so one
 * account keeps one row.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until a server answer or a stored row sets it; UserDao uses it as the row key.
     */
    private Long id;
    private String username;
    private String password;
    private String deviceID;
    private boolean isGuest;
    /**
     * Set by store to the current time in milliseconds on each successful login or bind.
     */
    private long lastActive;
    private String email;
    private String phoneNum;
    private String token;

    public User() {
    }

    public User(Long id, String username, String password, String deviceID, boolean isGuest,
                long lastActive, String email, String phoneNum, String token) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.deviceID = deviceID;
        this.isGuest = isGuest;
        this.lastActive = lastActive;
        this.email = email;
        this.phoneNum = phoneNum;
        this.token = token;
    }

    /**
     * A guest logs in by its device id, an account by user name and password. On success the user
     * takes the server's answer, is stored and made current, and the login callback of RSDK.login
     * hears of it before the listener does.
     */
    public void login(final Context context, final RequestListener listener) {
        // The device id goes with both kinds of login. isGuest decides which endpoint is used and
        // whether the name and password are sent.
        RequestUtil request = new RequestUtil(context).method(1).add("device_id", deviceID);
        if (isGuest) {
            request.urlKey(UrlKeys.RSDK_GUEST_LOGIN);
        } else {
            request.urlKey(UrlKeys.RSDK_LOGIN).add("username", username).add("password", password);
        }
        request.go(new RequestListener() {
            @Override
            public void onResult(int tag, JSONObject data) {
                // Stored before being made current, so the current user already holds the new id
                // and token that later requests send.
                store(context, data);
                UserManager.getInstance(context).setCurUser(User.this);
                // The application context must be a ClientAPP or this cast throws. The game's
                // login callback may be unset, and then only the listener hears of the login.
                RSDKLoginCallback callback = ((ClientAPP) context.getApplicationContext()).getLoginCallback();
                if (callback != null) {
                    // The id is sent as text: a user_id of 42 becomes "42".
                    LoginResult result = new LoginResult(token, String.valueOf(id));
                    result.setUserName(username);
                    callback.onLoginSuccess(result);
                }
                listener.onResult(tag, data);
            }

            @Override
            public void onFail(int tag, int ret, String msg) {
                listener.onFail(tag, ret, msg);
            }
        });
    }

    /**
     * Unlike login and bind, registration stores nothing and hands the raw answer straight to the
     * listener.
     */
    public void register(Context context, RequestListener listener) {
        new RequestUtil(context).urlKey(UrlKeys.RSDK_REGISTER).method(1)
                .add("username", username).add("password", password).add("device_id", deviceID)
                .go(listener);
    }

    /**
     * Makes this device's guest an account with this user name and password; the stored guest
     * row becomes that account.
     */
    public void bind(final Context context, final RequestListener listener) {
        new RequestUtil(context).urlKey(UrlKeys.RSDK_BIND_ACCOUNT).method(1)
                .add("username", username).add("password", password).add("device_id", deviceID)
                .go(new RequestListener() {
                    @Override
                    public void onResult(int tag, JSONObject data) {
                        // Cleared before store so that the saved row records an account, not a
                        // guest.
                        isGuest = false;
                        store(context, data);
                        listener.onResult(tag, data);
                    }

                    @Override
                    public void onFail(int tag, int ret, String msg) {
                        listener.onFail(tag, ret, msg);
                    }
                });
    }

    /**
     * Builds a user from a server answer alone; deviceID and password stay null and isGuest stays
     * false.
     */
    public static User fromJSON(JSONObject data) {
        User user = new User();
        user.update(data);
        return user;
    }

    /** Takes the server's answer, stamps last active and stores the user. */
    private void store(Context context, JSONObject data) {
        update(data);
        lastActive = System.currentTimeMillis();
        UserManager.getInstance(context).saveUser(this);
    }

    private void update(JSONObject data) {
        // A missing "user_id" gives 0. A missing "username" keeps the current name, while a
        // missing token, email or phone becomes an empty string.
        id = data.optLong("user_id");
        username = data.optString("username", username);
        token = data.optString("token");
        email = data.optString("email");
        phoneNum = data.optString("phone");
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public boolean getIsGuest() {
        return isGuest;
    }

    public void setIsGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    public long getLastActive() {
        return lastActive;
    }

    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
