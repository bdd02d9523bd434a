/*
 * Acts as a single shared bridge between the game's Android activity and a platform plugin, a
 * PlatformHelper whose class is named in the manifest meta-data "PlatformClass" and created by
 * reflection. setActivity must run before initPlatform, because the meta-data lookup and most
 * forwarded calls use the stored activity. Lifecycle callbacks and JSON-parameter requests are
 * passed on to the plugin, and when no plugin was loaded they do nothing. Replies go back to
 * native code through SendMessageToCpp, which delivers them on the GL thread.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.components.ComponentProtocol;
import com.components.PlatformHelper;
import com.components.StatisticsHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.cocos2dx.easyndk.AndroidNDKHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformProxy implements ComponentProtocol {

    /**
     * Created on the first getInstance call and then reused, so every caller shares the same
     * activity and helper.
     */
    private static PlatformProxy proxy = null;
	/**
	 * Stays null until setActivity is called; initPlatform, the meta-data lookup and the
	 * forwarding methods read it.
	 */
	public AppActivity activity;
	private View startView;
	private PlatformHelper platformHelper = null;
	private StatisticsHelper statisticsHandler = null;
	private static final String TAG = "PlatformProxy";
	private PlatformProxy()
	{}

	public static PlatformProxy getInstance(){
	    if(proxy == null){
	        proxy = new PlatformProxy();
        }
        return proxy;
    }

    /**
     * Looks up one manifest application meta-data entry and returns it through toString, so an
     * integer entry 5 comes back as "5". It returns "" when the entry is absent, when there is no
     * meta-data, or when the package lookup fails.
     */
    private String getMetaDataValue(String name){
        PackageManager packageManager = activity.getPackageManager();
        try {
            ApplicationInfo ai = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Object  value = null;
            if (ai != null && ai.metaData != null){
                value = ai.metaData.get(name);
            }
            if (value != null)
                return value.toString();
            else
                return "";

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetadata", name + "not found");
            return "";
        }
    }

    public void initPlatform(){
        // Registers this object as the receiver of messages coming from the native side through
        // AndroidNDKHelper.
        AndroidNDKHelper.SetNDKReciever(this);
        try {
            String clazz = getMetaDataValue("PlatformClass");
            // An empty result means there is no PlatformClass entry, so platformHelper stays null
            // and the guarded methods below become no-ops.
            if (clazz != "") {
                // The named class needs a no-argument constructor. Reflection errors are printed
                // and leave platformHelper null. The call handler is set before init so the helper
                // can already reply through SendMessageToCpp during init.
                platformHelper = (PlatformHelper) Class.forName(clazz).newInstance();
                platformHelper.setCallHandler(this);
                platformHelper.init(activity);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NullPointerException e){

        }

    }

    public void setActivity(AppActivity act){
	    activity = act;
    }
    /**
     * Each lifecycle forwarder passes the call on only when a helper was loaded.
     */
    public void onResume(Activity activity)
	{
		if (platformHelper != null)
			platformHelper.onResume(activity);
	}

	public void onStart(Activity activity)
	{
		if (platformHelper != null)
			platformHelper.onStart(activity);
	}

	public void onDestroy(Activity activity)
	{
		if (platformHelper != null)
			platformHelper.onDestroy(activity);
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		if (platformHelper != null)
			platformHelper.onConfigurationChanged(newConfig);
	}

	public void onKeyUp(Activity act, int keyCode, KeyEvent event)
	{
		if (platformHelper != null)
			platformHelper.onKeyUp(act, keyCode, event);
	}

	public void onStop(Activity activity) {
		if (platformHelper != null)
			platformHelper.onStop(activity);
	}

	public void onPause(Activity activity) {
		if (platformHelper != null)
			platformHelper.onPause(activity);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (platformHelper != null)
			platformHelper.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Activity activity, Bundle outState) {
		if (platformHelper != null)
			platformHelper.onSaveInstanceState(activity, outState);
	}

	public void onNewIntent(Activity activity, Intent newIntent) {
		if (platformHelper != null)
			platformHelper.onNewIntent(activity, newIntent);
	}

    @Override
    public void SendMessageToCpp(final String method, final JSONObject params) {
	    // Hands delivery to the GL thread so native code receives the method name and parameters
	    // on the engine's thread, not on the caller's thread.
	    activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AndroidNDKHelper.SendMessageWithParameters(method, params);
            }
        });
    }

	public void selectAlbum(JSONObject params) {
		if (platformHelper != null) {
			platformHelper.selectAlbum(params);
		}
	}

	// 图像裁剪
	public void cropImage(JSONObject params) {
		if (platformHelper != null) {
			platformHelper.cropImage(params);
		}
	}

	// 退出游戏
	public void exitGame(JSONObject params) {
		if (platformHelper != null) {
			platformHelper.exitGame(activity, params);
		}
	}

	// 获取平台信息
	public void getPlatFormInfo(JSONObject params) {
		if (platformHelper != null) {
			platformHelper.getPlatformInfo(activity, params);
		}
	}

	// 设备信息
	public void getDevice(JSONObject params) {
		if (platformHelper != null) {
			platformHelper.getDevice(activity, params);
		}
	}

	// sdk 初始化
	public void sdkInit(JSONObject params) {
		if (platformHelper != null) {
			platformHelper.sdkInit(activity, params);
		}
	}

	public void initArea(JSONObject params)
	{
		if (platformHelper != null) {
			platformHelper.initArea(params);
		}
	}

	public void initSts(JSONObject params)
	{
		if (platformHelper != null) {
			platformHelper.initSts(params);
		}
	}

	public  void uploadWithFile(JSONObject params)
	{
		if (platformHelper != null) {
			platformHelper.uploadWithFile(params);
		}
	}

	// sdk登陆
	public void sdkLogin(JSONObject params) {
	    if (platformHelper != null) {
	    	// Removes the start loading view before the login flow begins.
	    	platformHelper.hideStartLoadingView();
			platformHelper.sdkLogin(activity, params);
        }
	}


	public void loginResult(JSONObject params)
	{
		if (platformHelper != null) {
			platformHelper.loginResult(activity, params);
		}
	}

	public void onGameEvent(JSONObject params)
	{
		if (platformHelper != null) {
			platformHelper.onGameEvent(activity, params);
		}
	}

	// sdk登出
	public void sdkLogout(JSONObject params) {
	    if (platformHelper != null) {
			platformHelper.sdkLogout(activity, params);
        }
	}

	/**
	 * Two helpers can receive the update check, and each one is null-checked on its own, so one
	 * being absent does not block the other.
	 */
	public void checkUpdate(JSONObject params) {
	    if (platformHelper != null) {
			platformHelper.checkUpdate(activity, params);
		}
        if (statisticsHandler != null) {
            statisticsHandler.checkUpdate(activity, params);
        }
    }

	// 检查obb资源包
	public void    checkObbRes(JSONObject params) {
		if (platformHelper != null) {
			platformHelper.checkObbRes(activity, params);
		}
	}


	// 用户昵称
	public void getUserName(JSONObject params)
	{
		if (platformHelper != null) {
			platformHelper.getUserName(activity, params);
		}
	}

	//sdk支付
	public void sdkPay(JSONObject params)
	{
		if (platformHelper != null) {
			platformHelper.sdkPay(activity, params);
		}
	}

	// 显示游戏中心
	public void showGameCenter(JSONObject params) {
		if (platformHelper != null)	{
			platformHelper.showGameCenter(activity, params);
		}
	}

	public void checkLogin(JSONObject params) {
		if (platformHelper != null)	{
			platformHelper.checkLogin(activity, params);
		}
	}

	//切换帐号
	public void switchAccount(JSONObject params){
		if (platformHelper != null)	{
			platformHelper.switchAccount(activity,params);
		}
	}

	/**
	 * Passes the stored activity, not a caller-supplied one, together with the raw permission
	 * results.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		if (platformHelper != null)
			platformHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	/**
	 * Works without a platform helper and plays the video directly.
	 */
	public void moviePlay(JSONObject param){
		Log.e("sanguo","moviePlay ---------------");
		try {

			// Adds the extension to the given name, so "intro" becomes "intro.mp4". If "name" is
			// missing, a JSONException skips to the outer catch and nothing is played.
			String name = param.getString("name") + ".mp4";
			try{
				// This inner try keeps a failure to build the log record from stopping playback.
				JSONObject biParams = new JSONObject();
				biParams.put("logName", "startPlayMovie");
				biParams.put("recordType", "once");
				PlatformProxy.getInstance().logToBI(biParams);
			}catch (JSONException e){
				e.printStackTrace();
	    	}
			VideoView.playVideo(name,activity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getDeviceNetwork(JSONObject param)
	{
		if (platformHelper != null)	{
			platformHelper.getDeviceNetwork(activity,param);
		}
	}

	public void openUrl(JSONObject param){
		if (platformHelper != null)	{
			platformHelper.openUrl(activity,param);
		}
	}

	// 读取 /proc/meminfo 首行的总内存值 (kB)
	public  static long getSystemTotalMemory() {
		String line = null;

		BufferedReader br = null;

		try {

			// Uses a BufferedReader with an 8-character buffer, and only one line is read.
			br = new BufferedReader(new FileReader("/proc/meminfo"), 8);

			line = br.readLine();

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} finally {

			// Closes the reader whether or not reading succeeded.
			if (br != null) {

				try {

					br.close();

				} catch (IOException e) {

					e.printStackTrace();

				}

			}

		}

		// If the file could not be read, line is still null here and this call throws
		// NullPointerException.
		int beginIndex = line.indexOf(':');

		// The first 'k' is taken as the unit start. For "MemTotal:  2048000 kB" the text between
		// ':' and 'k' trims to "2048000".
		int endIndex = line.indexOf('k');

		line = line.substring(beginIndex + 1, endIndex).trim();

		// Parsed as an int and then widened to the long return type, so the value must fit in the
		// int range.
		return Integer.parseInt(line);

	}

	public void onRestart(Activity activity) {
		if (platformHelper != null)
			platformHelper.onRestart(activity);
	}


	/**
	 * Has an empty body, so the BI record built in moviePlay is dropped.
	 */
	public void  logToBI(JSONObject param)
	{
	}

	public void screenShot(JSONObject param){
		if (platformHelper != null)
			platformHelper.screenShot(activity,param);
	}
}
