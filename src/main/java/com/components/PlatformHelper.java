/*
 * Provides the default Java-side handling of requests from the game's C++ layer: a start-screen
 * overlay, picking and cropping album images, OSS uploads, app and device info, and SDK calls that
 * by default only send their own name back. Replies travel as a method name plus a JSONObject
 * through dispatchMessageToProxy to the ComponentProtocol set with setCallHandler. Results of
 * activity callbacks and uploads first pass through sendMessageToCpp, which posts them to the
 * Cocos2d-x GL thread. init must supply the activity before any method that uses mActivity, and
 * that activity must be a Cocos2dxActivity for sendMessageToCpp to work. Album picking spans
 * several calls: selectAlbum stores its params, then onRequestPermissionsResult and
 * onActivityResult finish the flow, while uploads need initArea, then initSts, whose background
 * thread builds the shared OSS client.
 */
package com.components;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every PlatformInterface method has a default body here, so a subclass only overrides what its
 * platform needs; being abstract, the class is used only through such a subclass.
 */
public abstract class PlatformHelper implements PlatformInterface {

    /**
     * Log tag for the error paths in onActivityResult.
     */
    private static final String TAG = "PlatformHelper";
    /** JAVA层调CPP回调类 */
    private ComponentProtocol callHandler;
    public ComponentProtocol getCallHandler()
    {
        return callHandler;
    };
    /**
     * Until a handler is set, dispatchMessageToProxy drops every message without any reply.
     */
    public void setCallHandler(ComponentProtocol callHandler) {
        this.callHandler = callHandler;
    }

    //从相册选择图片
    public static final int REQUEST_ALBUM = 1;
    //从相册选择并裁切图片
    public static final int REQUEST_ALBUM_CROP = 2;
    //裁切图片后的返回
    public static final int REQUEST_CROP = 3;

    /**
     * Null until init runs, so every method that touches mActivity must be called after init.
     */
    protected AppCompatActivity mActivity = null;
    /**
     * Holds the overlay from the last showStartLoadingView call; hideStartLoadingView hides it and
     * clears the field, so a second hide does nothing.
     */
    private View startView = null;

    public void init(AppCompatActivity activity) {
        this.mActivity = activity;
    }

    /**
     * 显示启动页面
     */
    public void showStartLoadingView(Activity activity) {
        // Builds a full-screen LinearLayout and lays it over the existing content with
        // addContentView, so it covers the game until hidden.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        AssetManager assetManager = activity.getAssets();
        InputStream ims;
        // If opening the asset throws, the exception is swallowed and the overlay is still added,
        // only without a background image.
        try {
            ims = assetManager.open("iphonehd/ccbResources/dl_login_bg.png");
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
            linearLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } catch (Exception e) {
            // do nothing;
        }
        startView = linearLayout;
        if (startView != null)
            activity.addContentView(startView, layoutParam);
    }

    /**
     * Same as the other overload, except that the asset path comes from the caller and is relative
     * to the assets folder.
     */
    public void showStartLoadingView(Activity activity, String file) {
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        AssetManager assetManager = activity.getAssets();
        InputStream ims;
        try {
            ims = assetManager.open(file);
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
            linearLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } catch (Exception e) {
            // do nothing;
        }
        startView = linearLayout;
        if (startView != null)
            activity.addContentView(startView, layoutParam);
    }

    /**
     * 隐藏启动页面
     */
    public void hideStartLoadingView() {
        if( startView != null ) {
            // The view is only set to GONE and stays in the content view; each
            // showStartLoadingView call adds a new layer.
            startView.setVisibility(View.GONE);
            startView = null;
        }
    }

    /**
     * The incoming params are not forwarded; C++ always receives an empty object under
     * loginResult.
     */
    public void loginResult(Activity activity, JSONObject params) {
        JSONObject jsonParams = new JSONObject();
        dispatchMessageToProxy("loginResult", jsonParams);
    }

    /**
     * Runs on the caller's thread; sendMessageToCpp wraps this same call to run it on the GL
     * thread instead.
     */
    public void dispatchMessageToProxy(String methodName, JSONObject params) {
        if (callHandler != null) {
            callHandler.SendMessageToCpp(methodName, params);
        }
    }

    /**
     * Empty lifecycle defaults for subclasses to override.
     */
    public void onStart(Activity activity) {}
    public void onRestart(Activity activity) {}
    public void onStop(Activity activity) {}
    public void onPause(Activity activity) {}
    public void onResume(Activity activity) {}
    /**
     * Only the back key is handled, and it opens an exit confirmation instead of closing the
     * activity directly.
     */
    public void onKeyUp(Activity activity, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGameByBackKey(activity);
        }
    }
    public void onNewIntent(Activity activity, Intent intent) {}
    public void onSaveInstanceState(Activity activity, Bundle outState) {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onDestroy(Activity activity) {}

    /**
     * 申请权限回调
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        // Walks the two parallel arrays, so grantResults[i] is the result for permissions[i]. The
        // request code is not checked, and a denied permission sends nothing to C++.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                boolean flag = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (flag) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Uses the cut flag saved by selectAlbum: true gives REQUEST_ALBUM_CROP (2);
                    // false or absent gives REQUEST_ALBUM (1), since optBoolean defaults to false.
                    mActivity.startActivityForResult(intent, selectAlbumParams.optBoolean("cut") ? REQUEST_ALBUM_CROP : REQUEST_ALBUM);
                }
            }

        }
    }

    /**
     * 监听从相册及裁剪的返回回调
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result reports failure only for the two album codes, under the name
        // "selectAlbum". A cancelled crop sends nothing.
        if (Activity.RESULT_OK == resultCode && data != null) {
            // UCrop wrote its output to the fixed destination passed in cropImage, so the reply
            // names that path instead of reading one from data.
            if (requestCode == REQUEST_CROP) {
                String returnPath = mActivity.getFilesDir().getPath() + "/temp/image/temp.jpeg";
                try {
                    sendMessageToCpp("cropImage", new JSONObject()
                            .put("success", true).put("filePath", returnPath));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_ALBUM || requestCode == REQUEST_ALBUM_CROP) {
                // Turns the picked content URI into a filesystem path through the MediaStore DATA
                // column.
                String[] filePath = {MediaStore.Images.Media.DATA};

                Uri selectedImage = data.getData();
                // Returning here sends no reply at all, unlike a cancelled pick, which reports
                // failure.
                if (null == selectedImage) {
                    Log.e(TAG, "onActivityResult: fileUri == null");
                    return;
                }
                Cursor c = mActivity.getContentResolver().query(selectedImage, filePath, null, null, null);
                if (null == c) {
                    Log.e(TAG, "onActivityResult: cursor == null");
                    return;
                }

                // Only the first row of the cursor is read.
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                try {
                    // REQUEST_ALBUM_CROP is answered exactly like REQUEST_ALBUM; cropping happens
                    // only when cropImage is later called with the returned path.
                    sendMessageToCpp("selectAlbum", new JSONObject()
                            .put("success", true).put("filePath", picturePath));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (requestCode == REQUEST_ALBUM || requestCode == REQUEST_ALBUM_CROP) {
                try {
                    sendMessageToCpp("selectAlbum", new JSONObject()
                            .put("success", false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从相册选图片
     */
    private JSONObject selectAlbumParams;
    /**
     * params is kept in a field because on API 23 and above the picker opens later, from
     * onRequestPermissionsResult, which needs the cut flag.
     */
    public void selectAlbum(JSONObject params) {
        selectAlbumParams = params;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission is requested on every call; when it is already granted, the system
            // answers through onRequestPermissionsResult at once, and that callback opens the
            // picker.
            mActivity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mActivity.startActivityForResult(intent, params.optBoolean("cut") ? REQUEST_ALBUM_CROP : REQUEST_ALBUM);
        }
    }

    /**
     * 图片裁切
     */
    public void cropImage(JSONObject params) {
        try {
            // Backslashes are stripped, so a path sent as \/data\/x.jpg becomes /data/x.jpg; an
            // empty or missing filePath returns without any reply.
            String inputPath = params.optString("filePath").replace("\\", "");
            if (TextUtils.isEmpty(inputPath)) return;
            // Every crop writes to this same file under the app's files directory, and
            // onActivityResult reports this path for REQUEST_CROP.
            String returnPath = mActivity.getFilesDir().getPath() + "/temp/image/temp.jpeg";
            String rootPath = mActivity.getFilesDir().getPath() + "/temp/image/";

            if (!new File(rootPath).exists()) {
                new File(rootPath).mkdirs();
            }
            // A leftover result from an earlier crop is removed before UCrop writes the new one.
            if (new File(returnPath).exists()) {
                new File(returnPath).delete();
            }
            // When keys are absent, the defaults are a 1:1 aspect ratio and a result of at most
            // 750 by 1440 pixels; the doubles are narrowed to float for UCrop.
            double aspectRatioX = params.optDouble("aspectRatioX", 1.0);
            double aspectRatioY = params.optDouble("aspectRatioY", 1.0);
            int maxWidth = params.optInt("maxWidth", 750);
            int maxHeight = params.optInt("maxHeight", 1440);
            // The crop screen is started with REQUEST_CROP, so its result returns through
            // onActivityResult under that code.
            UCrop.of(Uri.fromFile(new File(inputPath)), Uri.fromFile(new File(returnPath)))
                    .withAspectRatio((float) aspectRatioX, (float) aspectRatioY)
                    .withMaxResultSize(maxWidth, maxHeight)
                    .start(mActivity, REQUEST_CROP);
        } catch (Exception e) {
            // Any failure is only printed; no message is sent to C++.
            e.printStackTrace();
        }
    }

    /**
     * Empty default that sends no reply.
     */
    public void screenShot(Activity activity, JSONObject params) {

    }
    /**
     * OSS上传相关
     */
    private OSS oss;
    /**
     * Set by initSts; both upload methods join it so that they use oss only after the client
     * exists.
     */
    private Thread stsThread;
    private String endPoint = "";
    private String bucketName = "";
    /**
     * bucketName is read each time an upload builds its request, so a later initArea changes the
     * bucket for later uploads but not the endpoint of a client already built.
     */
    public void initArea(JSONObject params) {
        endPoint = params.optString("endpoint");
        bucketName = params.optString("name");
    }

    /**
     * The client is created on a new thread, and endPoint is read when that thread runs. initArea
     * therefore has to be called first, and an upload waits for the thread to finish.
     */
    public void initSts(JSONObject params) {
        // Missing keys become empty strings through optString and are passed to the credential
        // provider as they are.
        final String accessKey = params.optString("stsAccessId");
        final String secretKey = params.optString("stsSecretId");
        final String secretToken = params.optString("stsSecretToken");
        stsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKey, secretKey, secretToken);
                // oss is written on this thread and read on the uploading thread; the join in the
                // upload methods makes this write visible there.
                oss = new OSSClient(mActivity.getApplicationContext(), endPoint, credentialProvider);
            }
        });
        stsThread.start();
    }

    /**
     * Uploads the content string itself, encoded as bytes in the platform default charset, under
     * the object key given in name.
     */
    public void uploadWithContent(JSONObject params) {
        String targetPath = params.optString("name");
        String sourcePath = params.optString("content");


        PutObjectRequest put = new PutObjectRequest(bucketName, targetPath, sourcePath.getBytes());
        try {
            // join blocks the caller until the client is built and returns at once if that thread
            // has already finished. If initSts never ran, stsThread is null and the resulting
            // exception is reported as a failed upload.
            stsThread.join();
            oss.putObject(put);
            // Reply codes are strings: "0" when putObject returns, and "1" when it or any earlier
            // step throws.
            sendMessageToCpp("uploadWithContent", new JSONObject()
                    .put("upload", "0"));
        } catch (Exception e) {
            try {
                sendMessageToCpp("uploadWithContent", new JSONObject()
                        .put("upload", "1"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Same flow as uploadWithContent, but content is a local file path, and the file at that path
     * is uploaded.
     */
    public void uploadWithFile(JSONObject params) {
        String targetPath = params.optString("name");
        String sourcePath = params.optString("content");

        PutObjectRequest put = new PutObjectRequest(bucketName, targetPath, sourcePath);
        try {
            stsThread.join();
            oss.putObject(put);
            sendMessageToCpp("uploadWithFile", new JSONObject()
                    .put("upload", "0"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendMessageToCpp("uploadWithFile", new JSONObject()
                        .put("upload", "1"));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 获取应用版本号
     */
    public String getVersion(Activity activity) {
        // Returns the manifest versionName, or an empty string when the lookup throws.
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取包名
     */
    public String getPackageName(Activity activity) {
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Null becomes unknown and every space becomes an underscore, so a model "SM G990" with
     * release "13" yields "SM_G990_13".
     */
    private String trim(String result) {
        if (result == null) {
            result = "unknown";
        }
        return result.replaceAll(" ", "_");
    }

    /**
     * 获取平台信息
     */
    public void getPlatformInfo(Activity activity, JSONObject params) {
        try {
            JSONObject info = new JSONObject();
            // Failed lookups give empty strings here; only a null, such as a null versionName,
            // turns into unknown.
            info.put("pt", trim(getPlatFormName()));
            info.put("appver", trim(getVersion(activity)));
            info.put("identifier", trim(getPackageName(activity)));
            info.put("device", trim(Build.MODEL + "_" + Build.VERSION.RELEASE));
            info.put("sysversion", trim(Build.VERSION.RELEASE));
            // The reply is sent under getPlatFormInfo, with a capital F, which is not the method's
            // own spelling.
            dispatchMessageToProxy("getPlatFormInfo", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getDevice(Activity activity, JSONObject params) {
        try {
            JSONObject info = new JSONObject();
            info.put("pt", trim(getPlatFormName()));
            info.put("version", trim(getVersion(activity)));
            info.put("bundleid", trim(getPackageName(activity)));
            // region skips trim, so any spaces in it are kept.
            info.put("region", getPlatformRegion());
            dispatchMessageToProxy("getDevice", info);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备网络状态
     */
    public void getDeviceNetwork(Activity activity, JSONObject params) {
        try {
            JSONObject info = new JSONObject();
            // networkStatus is the ConnectivityManager type of the active network, or -1
            // (ConnectivityManager's TYPE_NONE) when there is none, since 0 is TYPE_MOBILE.
            ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                info.put("networkStatus", activeNetwork.getType());
            }
            else {
                info.put("networkStatus", -1);
            }
            Log.i("getDeviceNetwork.i.i", "");
            dispatchMessageToProxy("getDeviceNetwork", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The default reply tells C++ that isUseSDKLogin is true.
     */
    public void sdkInit(Activity activity, JSONObject params) {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("isUseSDKLogin", true);
            dispatchMessageToProxy("sdkInit", jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * sdkLogin, sdkSwitchAccount and sdkLogout each only send their own name with an empty object,
     * so C++ gets a reply even with no SDK behind them.
     */
    public void sdkLogin(Activity activity, JSONObject params) {
        JSONObject jsonParams = new JSONObject();
        dispatchMessageToProxy("sdkLogin", jsonParams);
    }
    public void sdkSwitchAccount(Activity activity, JSONObject params) {
        JSONObject jsonParams = new JSONObject();
        dispatchMessageToProxy("sdkSwitchAccount", jsonParams);
    }
    public void sdkLogout(Activity activity, JSONObject params) {
        JSONObject jsonParams = new JSONObject();
        dispatchMessageToProxy("sdkLogout", jsonParams);
    }
    /**
     * Empty default; no reply is sent.
     */
    public void sdkPay(Activity activity, JSONObject params) {

    }
    /**
     * Empty default, but exitGameByBackKey calls it before finishing, so a subclass override runs
     * on a confirmed exit.
     */
    public void exitGame(Activity activity, JSONObject params) {

    }
    /**
     * 获取平台游戏中心用户名
     */
    public void getUserName(Activity activity, JSONObject params) {
        JSONObject jsonParams = new JSONObject();
        dispatchMessageToProxy("getUserName", jsonParams);
    }
    /**
     * 检查更新
     */
    public void checkUpdate(Activity activity, JSONObject params) {
        JSONObject jsonParams = new JSONObject();
        dispatchMessageToProxy("checkUpdate", jsonParams);
    }
    /**
     * 检查obb是否需要下载
     */
    public void checkObbRes(Activity activity, JSONObject params) {
        JSONObject jsonParams = new JSONObject();
        dispatchMessageToProxy("checkObbRes", jsonParams);
    }
    /**
     * 打开链接
     */
    public void openUrl(Activity activity, JSONObject params) {
        try {
            // A missing link key makes getString throw JSONException, and nothing is opened.
            Uri uri = Uri.parse(params.getString("link"));
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 检查是否需要登陆
     */
    public void checkLogin(Activity activity, JSONObject params) {
        // Unlike the other echo methods, this sends the caller's params back unchanged.
        dispatchMessageToProxy("checkLogin", params);
    }

    public void switchAccount(Activity activity, JSONObject params) {
        JSONObject jsonParams = new JSONObject();
        dispatchMessageToProxy("switchAccount", jsonParams);
    }

    /**
     * 默认不执行任何操作
     */
    public void showGameCenter(Activity activity, JSONObject params) {

    }
    /**
     * 游戏内事件
     */
    public void onGameEvent(Activity activity, JSONObject params) {

    }

    /**
     * Fixed identifier returned by default.
     */
    public String getPlatformId() {
        return "renren_game";
    }

    /**
     * On confirm, exitGame runs first, then finish and System.exit end the whole process; cancel
     * only closes the dialog.
     */
    private void exitGameByBackKey(Activity context) {
        new AlertDialog.Builder(context)
                .setTitle("退出")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("确定退出游戏?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        exitGame(context, new JSONObject());
                        context.finish();
                        System.exit(0);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * Casts mActivity to Cocos2dxActivity, so init must receive one; the dispatch is queued and
     * runs later on the GL thread.
     */
    private void sendMessageToCpp(final String methodName, final JSONObject params) {
        ((Cocos2dxActivity) mActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                dispatchMessageToProxy(methodName, params);
            }
        });
    }

    /**
     * Reads PLATFORM_CHANNEL from the application meta-data; an empty string when it is absent.
     */
    private String getPlatFormName() {
        return getMetaDataValue(mActivity, "PLATFORM_CHANNEL");
    }

    /**
     * Reads PlatformRegion from the application meta-data, giving an empty string when absent.
     */
    private String getPlatformRegion() {
        return getMetaDataValue(mActivity, "PlatformRegion");
    }

    /**
     * Any missing piece, whether package info, the meta-data bundle or the key, yields an empty
     * string, and non-string values such as integers come back through toString.
     */
    protected String getMetaDataValue(Activity activity, String name) {
        Object value = null;
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                if (null != applicationInfo.metaData) {
                    value = applicationInfo.metaData.get(name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetadata", name + "not found");
        }

        if (value == null) {
            return "";
        }
        return value.toString();
    }
}
