/*
 * Binds or unbinds a phone number or email for a user in two steps: the first button requests a
 * verification code, and the second submits that code. The caller passes the operation as
 * CONTACT_INFO_TYPE and the user as CONTACT_INFO_USER. initData reads both before initView uses
 * them to set up the form, and requestCode picks the endpoint and fields from the same type. Both
 * requests report to this activity, which tells them apart by the flag.
 */
package com.meltavex.sdk.activity;

import android.text.InputType;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.meltavex.sdk.R;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;
import com.meltavex.sdk.net.RequestUtil;
import com.meltavex.sdk.net.UrlKeys;

import org.json.JSONObject;

/**
 * 绑定手机、邮箱
 */
public class BindMailPhoneActivity extends BaseActivity implements RequestListener {
    public static final String CONTACT_INFO_TYPE = "com_meltavex_contact_info_type";
    public static final String CONTACT_INFO_USER = "com_meltavex_contact_info_user";
    public static final int CONTACT_INFO_TYPE_BIND_PHONE = 1;
    public static final int CONTACT_INFO_TYPE_UNBIND_PHONE = 2;
    public static final int CONTACT_INFO_TYPE_BIND_MAIL = 3;
    public static final int CONTACT_INFO_TYPE_UNBIND_MAIL = 4;
    private AppCompatEditText etContactInfoView;
    private AppCompatEditText etCodeView;
    /**
     * Stays -1 when the intent has no type extra; requestCode then refuses to send anything.
     */
    private int contactInfoType = -1;
    private User user;

    @Override
    public int getViewID() {
        return R.layout.activity_bind_mail_phone;
    }

    @Override
    protected void initData() {
        super.initData();
        contactInfoType = getIntent().getIntExtra(CONTACT_INFO_TYPE,-1);
        user = (User)getIntent().getSerializableExtra(CONTACT_INFO_USER);
    }

    @Override
    public void initView() {
        super.initView();
        AppCompatButton button = getView(R.id.btn_bindMailPhone_codeVerify);
        etContactInfoView = getView(R.id.et_bindMailPhone_contactInfo);
        // Bind types leave the field editable with a matching keyboard. Unbind types show the
        // stored address or number as the hint and lock the field, because requestCode does not
        // read it when unbinding.
        if(contactInfoType == CONTACT_INFO_TYPE_BIND_PHONE){
            button.setText(R.string.com_meltavex_bind);
            etContactInfoView.setHint(R.string.com_meltavex_hint_input_phone);
            etContactInfoView.setInputType(InputType.TYPE_CLASS_PHONE);
        }else if(contactInfoType == CONTACT_INFO_TYPE_BIND_MAIL){
            button.setText(R.string.com_meltavex_bind);
            etContactInfoView.setHint(R.string.com_meltavex_hint_input_mail);
            etContactInfoView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        }else if(contactInfoType == CONTACT_INFO_TYPE_UNBIND_MAIL){
            button.setText(R.string.com_meltavex_unbind);
            etContactInfoView.setHint(user.getEmail());
            etContactInfoView.setEnabled(false);
        }else {
            button.setText(R.string.com_meltavex_unbind);
            etContactInfoView.setHint(user.getPhoneNum());
            etContactInfoView.setEnabled(false);
        }
        registClickListener(R.id.btn_bindMailPhone_code,R.id.btn_bindMailPhone_codeVerify);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_bindMailPhone_code) {   //获取验证码
            requestCode(1);
        } else if (id == R.id.btn_bindMailPhone_codeVerify) { //绑定/解绑
            requestCode(2);
        }
    }

    /**
     * operateType 1 asks for a code and 2 verifies it; the same value goes to tag, and onResult
     * branches on those flag values. For example, type CONTACT_INFO_TYPE_BIND_MAIL with
     * operateType 1 posts to RSDK_EMAIL_CODE with email set to the typed address, code_type "bind"
     * and the code field's current text.
     */
    public void requestCode(int operateType) {
        if(contactInfoType == -1) {
            toast(R.string.com_meltavex_format_error);
            return;
        }
        UrlKeys urlKeys = null;
        // The defaults fit the unbind-mail case (key "email", empty value, code_type "unbind");
        // each branch below overrides only what differs.
        String contactInfo = "";
        String contactKey = "email";
        String codeType = "unbind";
        if(contactInfoType == CONTACT_INFO_TYPE_BIND_PHONE){
            urlKeys = operateType == 1?UrlKeys.RSDK_PHONE_CODE:UrlKeys.RSDK_PHONE_VERIFY;
            contactInfo = getViewString(R.id.et_bindMailPhone_contactInfo);
            codeType = "bind";
            contactKey = "phone";
        }else if(contactInfoType == CONTACT_INFO_TYPE_BIND_MAIL){
            urlKeys = operateType == 1?UrlKeys.RSDK_EMAIL_CODE:UrlKeys.RSDK_EMAIL_VERIFY;
            contactInfo = getViewString(R.id.et_bindMailPhone_contactInfo);
            codeType = "bind";
        }else if(contactInfoType == CONTACT_INFO_TYPE_UNBIND_PHONE){
            urlKeys = operateType == 1?UrlKeys.RSDK_PHONE_CODE:UrlKeys.RSDK_PHONE_VERIFY;
            contactKey = "phone";
        }else if(contactInfoType == CONTACT_INFO_TYPE_UNBIND_MAIL){
            urlKeys = operateType == 1?UrlKeys.RSDK_EMAIL_CODE:UrlKeys.RSDK_EMAIL_VERIFY;
        }else {
            codeType = "";
            contactKey = "";
        }

        // The code field is sent on both steps, so a code request carries whatever that field
        // holds at the time.
        new RequestUtil(this).method(POST)
                .urlKey(urlKeys)
                .tag(operateType)
                .add(contactKey,contactInfo)
                .add("code_type",codeType)
                .add("code",getViewString(R.id.et_bindMailPhone_code))
                .go(this);
    }

    @Override
    public void onResult(int flag, JSONObject response) {
        // A successful code request keeps the screen open for entering the code; a successful
        // verify closes it without setting a result.
        if(flag == 1){  //发送验证码
            toast(R.string.com_meltavex_code_success);
        }else if(flag == 2){
            finish();
        }
    }

    @Override
    public void onFail(int flag, int ret, String msg) {
        toastOnFail(ret,msg);
    }
}
