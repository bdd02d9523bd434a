/*
 * Collects a username and a password typed twice, and submits them with the device ID through
 * User.register once both password fields match. The activity is its own RequestListener, so
 * onResult closes the screen with RESULT_OK, while onFail only shows the server's message and
 * leaves the form open for another try.
 */
package com.meltavex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.meltavex.sdk.R;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements RequestListener {
    private AppCompatEditText etUsername;
    private AppCompatEditText etPassword, etPasswordConfirm;

    @Override
    public int getViewID() {
        return R.layout.activity_regist;
    }

    @Override
    public void initView() {
        super.initView();
        setBackBtnVisibility(View.VISIBLE);
        setTitle(getString(R.string.com_meltavex_register));
        etUsername = getView(R.id.et_regist_username);
        etPassword = getView(R.id.et_regist_password);
        etPasswordConfirm = getView(R.id.et_regist_passwordConfirm);
        registClickListener(R.id.btn_regist_regist, R.id.txt_regist_agreement);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.txt_regist_agreement) {
            startActivity(new Intent(this, AgreementActivity.class));
        } else if (id == R.id.btn_regist_regist) {
            registUser();
        }
    }

    public void registUser() {
        String username = getViewString(etUsername);
        String password = getViewString(etPassword);
        String passwordConfirm = getViewString(etPasswordConfirm);
        // getViewString has already trimmed both fields, so "abc " and "abc" count as equal, and
        // two empty fields also pass this check.
        if (!password.equals(passwordConfirm)) {
            toast(R.string.com_meltavex_password_not_equals);
            return;
        }
        User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        // The device ID is the secure Android ID read by ClientAPP.getDeviceID.
        user.setDeviceID(getApp().getDeviceID());
        user.register(this, this);
    }

    @Override
    public void onResult(int requestCode, JSONObject result) {
        toast(R.string.com_meltavex_register_success);
        // RESULT_OK tells an activity that started this one for a result that registration worked,
        // and finish then returns to that activity.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onFail(int requestCode, int errorCode, String errorMessage) {
        toast(errorMessage);
    }
}
