/*
 * Lets the user log in again as one of the accounts stored on the device, picked from a spinner,
 * and reach related flows: guest binding, registration, and binding or unbinding a mail or phone.
 * Picking an account sets user and resets needVerify. Unless the password was already confirmed,
 * the contact info button asks for it through InputPsdActivity with request code 3; after that,
 * selectBindType offers the choices. Binding and registration return under request code 1 and lead
 * back to LoginActivity.
 */
package com.meltavex.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.meltavex.sdk.R;
import com.meltavex.sdk.UserListAdapter;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.callback.ButtonClickListener;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 快速登录
 */
public class QuickLoginActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener, ButtonClickListener {
    /**
     * The account picked in the spinner; both the login and contact info actions act on it.
     */
    private User user;
    private List<User> userList;
    private AppCompatSpinner userListView;
    private UserListAdapter mUserListAdapter;
    private boolean needVerify = true;   //是否需要验证用户身份

    @Override
    public int getViewID() {
        return R.layout.activity_quick_login;
    }

    @Override
    protected void initData() {
        super.initData();
        userList = UserManager.getInstance(this).userList();
        // With no stored accounts there is nothing to pick, so the screen hands over to
        // LoginActivity.
        if(userList == null || userList.isEmpty()) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        mUserListAdapter = new UserListAdapter(this,userList);
        mUserListAdapter.setButtonClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        userListView = getView(R.id.spinner_quickLogin_userList);
        userListView.setAdapter(mUserListAdapter);
        userListView.setOnItemSelectedListener(this);
        registClickListener(R.id.btn_quickLogin_login,R.id.btn_quickLogin_bindAccount
                        , R.id.btn_login_regist, R.id.btn_quickLogin_bindContactInfo);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_quickLogin_login) {
            userLogin();
        } else if (id == R.id.btn_quickLogin_bindAccount) {
            // Binding and registration share request code 1 because onActivityResult handles both
            // the same way.
            startActivityForResult(new Intent(this, BindAccountActivity.class), 1);
        } else if (id == R.id.btn_login_regist) {
            startActivityForResult(new Intent(this, RegistActivity.class), 1);
        } else if (id == R.id.btn_quickLogin_bindContactInfo) {
            if(needVerify) {
                // The selected user is passed along so InputPsdActivity can name it and log in
                // with it.
                startActivityForResult(new Intent(this, InputPsdActivity.class)
                        .putExtra(InputPsdActivity.COM_RENREN_INPUT_PSD_USER, user), 3);
            }else {
                selectBindType();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        user = userList.get(position);
        // Reset on every selection, so switching accounts asks for a password again; only
        // RESULT_OK under request code 3 clears it.
        needVerify = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves this screen and needVerify unchanged.
        if(requestCode == 1){
            if(resultCode == RESULT_OK) {   //游客绑定成功或者注册成功
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }else if(requestCode == 3){
            if(resultCode == RESULT_OK) {   //身份验证通过
                // Once the password is confirmed, later contact info clicks for the same account
                // skip InputPsdActivity until another account is selected.
                needVerify = false;
                selectBindType();
            }
        }
    }

    /**
     * 登录
     */
    private void userLogin(){
        // Does nothing with no selection. A failed login leaves the screen open and toasts the error.
        if(user == null) return;
        user.login(this, new RequestListener() {
            @Override
            public void onResult(int flag, JSONObject response) {
                // A successful login just closes the screen without setting a result for the
                // caller.
                finish();
            }

            @Override
            public void onFail(int flag, int ret, String msg) {
                toastOnFail(ret, msg);
            }
        });
    }

    /**
     * 选择绑定方式
     */
    private void selectBindType(){
        // Always two entries: index 0 for mail and index 1 for phone. contactInfoTypes holds the matching
        // CONTACT_INFO_TYPE at the same index, so clicked item i maps straight to a type. An empty
        // email or phone offers binding, otherwise unbinding.
        String[] items = new String[2];
        final List<Integer> contactInfoTypes = new ArrayList<>();
        if(TextUtils.isEmpty(user.getEmail())){
            items[0] = getString(R.string.com_meltavex_bind_mail);
            contactInfoTypes.add(BindMailPhoneActivity.CONTACT_INFO_TYPE_BIND_MAIL);
        }else {
            items[0] = getString(R.string.com_meltavex_unbind_mail);
            contactInfoTypes.add(BindMailPhoneActivity.CONTACT_INFO_TYPE_UNBIND_MAIL);
        }

        if(TextUtils.isEmpty(user.getPhoneNum())){
            items[1] = getString(R.string.com_meltavex_bind_phone);
            contactInfoTypes.add(BindMailPhoneActivity.CONTACT_INFO_TYPE_BIND_PHONE);
        }else{
            items[1] = getString(R.string.com_meltavex_unbind_phone);
            contactInfoTypes.add(BindMailPhoneActivity.CONTACT_INFO_TYPE_UNBIND_PHONE);
        }
        new AlertDialog.Builder(this).setTitle(R.string.com_meltavex_select)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The intent carries the user picked here, so BindMailPhoneActivity can
                        // show its stored email or phone when unbinding.
                        startActivity(new Intent(QuickLoginActivity.this,BindMailPhoneActivity.class)
                                .putExtra(BindMailPhoneActivity.CONTACT_INFO_TYPE,contactInfoTypes.get(i))
                                .putExtra(BindMailPhoneActivity.CONTACT_INFO_USER,user));
                    }
                }).show();
    }

    @Override
    public void onButtonClick(View view, int position) {
        if (view.getId() == R.id.bt_itemQuickLogin_delete) {
            // The list is refilled in place, not replaced, because the adapter was built with this
            // list object, and the adapter's shown list is refilled from it. Removing the last user
            // sends the user to LoginActivity.
            UserManager.getInstance(this).deleteUser(userList.get(position));
            userList.clear();
            userList.addAll(UserManager.getInstance(this).userList());
            mUserListAdapter.clear();
            mUserListAdapter.addAll(userList);
            if(userList.size() == 0){
                startActivity(new Intent(this,LoginActivity.class));
                finish();
            }
        }
    }
}
