/*
 * Asks for the password of the user passed in through COM_RENREN_INPUT_PSD_USER and confirms it by
 * logging in with it. The tip text names that user, and the outcome reaches the caller as
 * described on verifyUser.
 */
package com.meltavex.sdk.activity;

import android.view.View;

import com.meltavex.sdk.R;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 输入密码验证身份
 */
public class InputPsdActivity extends BaseActivity {
    /**
     * Intent extra key; the user must be present because initView reads its username straight
     * away.
     */
    public static final String COM_RENREN_INPUT_PSD_USER = "com_meltavex_input_psd_user";
    private User user;
    @Override
    public int getViewID() {
        return R.layout.activity_input_psd;
    }

    @Override
    protected void initData() {
        super.initData();
        user = (User)getIntent().getSerializableExtra(COM_RENREN_INPUT_PSD_USER);
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.com_meltavex_verify_account));
        setBackBtnVisibility(View.VISIBLE);
        // The tip pattern is formatted with Locale.CHINESE, with the username as its argument.
        setViewString(R.id.tv_inputPsd_tips,
                String.format(Locale.CHINESE,getString(R.string.com_meltavex_input_pwd_tips),user.getUsername()));
        registClickListener(R.id.bt_inputPsd_ok);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bt_inputPsd_ok) {
            // The typed password is stored on the same user object whose login verifyUser calls
            // next.
            user.setPassword(getViewString(R.id.et_inputPsd));
            verifyUser();
        }
    }

    /**
     * 验证用户密码
     */
    private void verifyUser(){
        // Success returns RESULT_OK, which QuickLoginActivity uses with request code 3 to skip a
        // second check. On failure the screen stays open and toasts the error.
        user.login(this, new RequestListener() {
            @Override
            public void onResult(int flag, JSONObject response) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(int flag, int ret, String msg) {
                toastOnFail(ret, msg);
            }
        });
    }
}
