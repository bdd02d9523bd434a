/*
 * Lets a guest bind the current device to a username and password. The form is checked locally, a
 * new User carrying the device ID is sent through User.bind, and success closes the screen with
 * RESULT_OK. The agreement link opens AgreementActivity.
 */
package com.meltavex.sdk.activity;

import android.content.Intent;
import android.view.View;

import com.meltavex.sdk.R;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;

import org.json.JSONObject;

/**
 * 游客绑定
 */
public class BindAccountActivity extends BaseActivity implements RequestListener{


    @Override
    public int getViewID() {
        return R.layout.activity_bind_account;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getResources().getString(R.string.com_meltavex_guest_bind));
        setBackBtnVisibility(View.VISIBLE);
        registClickListener(R.id.btn_bindAccount_bindAccount,R.id.txt_bindAccount_agreement);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_bindAccount_bindAccount) {
            bindAccount();
        } else if (id == R.id.txt_bindAccount_agreement) {
            startActivity(new Intent(this, AgreementActivity.class));
        }
    }

    private void bindAccount(){
        String username = getViewString(R.id.et_bindAccount_username);
        String password = getViewString(R.id.et_bindAccount_password);
        String passwordConfirm = getViewString(R.id.et_bindAccount_passwordConfirm);
        // Only the two password fields are compared; a mismatch toasts and sends nothing, while
        // empty fields are not rejected here.
        if(!password.equals(passwordConfirm)){
            toast(R.string.com_meltavex_password_not_equals);
            return;
        }
        User user = new User();
        user.setDeviceID(getApp().getDeviceID());
        user.setUsername(username);
        user.setPassword(password);
        // The activity itself is the RequestListener, so the outcome lands in onResult or onFail
        // below.
        user.bind(this,this);
    }

    @Override
    public void onResult(int flag, JSONObject response) {
        // QuickLoginActivity starts this screen with request code 1 and reopens LoginActivity on
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFail(int flag, int ret, String msg) {
        // On failure the screen stays open, so the user can edit the form and retry.
        toastOnFail(ret,msg);
    }

}
