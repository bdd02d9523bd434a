/*
 * Application object shared by the SDK screens, which reach it by casting in getApp. At startup it
 * initializes the Facebook SDK, opens the greenDAO database behind the DaoSession and starts
 * fetching the advertising ID off the main thread. It also holds the login callback that
 * QuickLoginFragment reports to, so that callback has to be set before a Facebook login finishes.
 */
package com.meltavex.sdk.base;

import android.app.Application;
import android.os.AsyncTask;
import android.provider.Settings;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.meltavex.sdk.callback.RSDKLoginCallback;
import com.meltavex.sdk.model.DaoMaster;
import com.meltavex.sdk.model.DaoSession;

import org.greenrobot.greendao.database.Database;

public class ClientAPP extends Application {
    private String advertisingID = null;
    private DaoSession daoSession;
    private RSDKLoginCallback loginCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        initGreenDao();
        initAdvertisingID();
    }

    private void initGreenDao() {
        // "RSDK-DB" is the database file name, so renaming it would leave saved users behind in
        // the old file.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(this, "RSDK-DB") {
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                // Saved users are kept: only tables that are missing are created.
                DaoMaster.createAllTables(db, true);
            }
        };
        // getWritableDb opens the database synchronously on the main thread during app start.
        Database db = helper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public void initAdvertisingID() {
        // The Play services lookup blocks, so it runs in doInBackground, and onPostExecute stores
        // the result on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String adId;
                try {
                    adId = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
                } catch (Exception e) {
                    adId = null;
                }
                return adId;
            }

            @Override
            protected void onPostExecute(String adId) {
                advertisingID = adId;
            }
        }.execute();
    }

    public String getDeviceID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Until the background task finishes, or when it fails, callers get an empty string rather
     * than null.
     */
    public String getAdvertisingID() {
        if (advertisingID != null) {
            return advertisingID;
        }
        return "";
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public RSDKLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(RSDKLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }
}
