/*
 * Hands every lifecycle, intent, configuration, key, activity result and permission callback of
 * the game's activity to the PlatformProxy singleton. Each override lets the base Cocos2dx
 * activity run first and forwards afterwards, except onKeyUp, which forwards first.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher: hands itself to PlatformProxy, which makes the platform helper, and
 * forwards the activity's callbacks to it.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is handed over before initPlatform runs, so the platform setup can use it.
        PlatformProxy.getInstance().setActivity(this);
        PlatformProxy.getInstance().initPlatform();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformProxy.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformProxy.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformProxy.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformProxy.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformProxy.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformProxy.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is passed along with the activity; the activity's stored intent is not
        // changed here.
        PlatformProxy.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The proxy writes into the same bundle after the base class has saved its state.
        PlatformProxy.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlatformProxy.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any result the proxy gives is ignored; the return value is always the base class's
        // answer.
        PlatformProxy.getInstance().onKeyUp(this, keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The proxy also receives the activity here, which the permission result call below does
        // not pass.
        PlatformProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatformProxy.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
