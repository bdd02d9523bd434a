package com.components;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Calls from the game into the platform layer. Most methods take the current activity and the JSON
 * parameters sent by the game.
 */
public interface PlatformInterface {
    // return the platform identifier.
    public String getPlatformId();

    // user login platform
    public void loginResult(Activity activity, JSONObject params);

    // user pay money in platform
    public void sdkPay(Activity activity, JSONObject params);

    // user init platform
    public void sdkInit(Activity activity, JSONObject params);

    // user log in
    public void sdkLogin(Activity activity, JSONObject params);

    // user switch account
    public void sdkSwitchAccount(Activity activity, JSONObject params);

    // user log out
    public void sdkLogout(Activity activity, JSONObject params);

    // get platform info
    public void getPlatformInfo(Activity activity, JSONObject params);

    // get device network info
    public void getDeviceNetwork(Activity activity, JSONObject params);

    // exit game
    public void exitGame(Activity activity, JSONObject params);

    /**
     * 获取平台游戏中心用户名
     */
    public void getUserName(Activity activity, JSONObject params);

    /**
     * 检查更新
     */
    public void checkUpdate(Activity activity, JSONObject params);

    /**
     * 检查obb是否需要下载
     */
    public void checkObbRes(Activity activity, JSONObject params);

    /**
     * 游戏中心
     */
    public void showGameCenter(Activity activity, JSONObject params);

    /**
     * 游戏内事件
     */
    public void onGameEvent(Activity activity, JSONObject params);

    /**
     * 检查是否需要登陆
     */
    public void checkLogin(Activity activity, JSONObject params);

    /**
     * Covers the game view with a full-screen start image until hideStartLoadingView is called.
     */
    public void showStartLoadingView(Activity activity);

    /**
     * Has no effect when no start view is showing.
     */
    public void hideStartLoadingView();
    /**
     * 初始化
     */
    public void init(AppCompatActivity activity);
}
