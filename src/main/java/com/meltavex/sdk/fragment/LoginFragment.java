/*
 * Username-and-password login page that lists saved non-guest accounts in an AutoCompleteTextView
 * drop-down. UserManager supplies the list, and UserListAdapter shows it and sends its per-row
 * button back through onButtonClick, which deletes that account and refreshes the list. Picking a
 * row fills in its saved password, and onResume pre-fills the last non-guest login. The login
 * request goes through User.login, and on success the hosting activity is closed.
 */
package com.meltavex.sdk.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.meltavex.sdk.R;
import com.meltavex.sdk.UserListAdapter;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.activity.InputPsdActivity;
import com.meltavex.sdk.activity.RegistActivity;
import com.meltavex.sdk.base.BaseFragment;
import com.meltavex.sdk.callback.ButtonClickListener;
import com.meltavex.sdk.model.User;
import com.meltavex.sdk.net.RequestListener;

import java.util.List;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements RequestListener, ButtonClickListener {
    private static final String TAG = "LoginFragment";

    private AutoCompleteTextView etUsername;
    private EditText etPassword;
    private String password;
    private UserListAdapter mUserListAdapter;
    /**
     * This is the same list object given to the adapter in initData, and onButtonClick refills it
     * in place.
     */
    private List<User> userList;

    @Override
    protected int getViewID() {
        return R.layout.pager_login_normal_login;
    }

    @Override
    protected void initData() {
        super.initData();
        // This runs in onCreate, before views exist, so the adapter is ready for initView to
        // attach.
        userList = UserManager.getInstance(getActivity()).userListWithoutGuest();
        mUserListAdapter = new UserListAdapter(getActivity(), userList);
        mUserListAdapter.setButtonClickListener(this);
    }

    @Override
    protected void initView() {
        etUsername = getView(R.id.et_login_username);
        etPassword = getView(R.id.et_login_password);
        etUsername.setAdapter(mUserListAdapter);
        etUsername.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etPassword.setText(((User) mUserListAdapter.getItem(position)).getPassword());
            }
        });
        registClickListener(R.id.btn_login_login, R.id.btn_login_register, R.id.btn_login_username_drop);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting waits until after layout, when ll_login_username has a real width; read right
        // away, getWidth could still be 0.
        getView(R.id.ll_login_username).post(new Runnable() {
            @Override
            public void run() {
                etUsername.setDropDownWidth(getView(R.id.ll_login_username).getWidth());
                // The offset moves the drop-down's left edge from the text field to the
                // surrounding row: a row at x=0 and a field at x=40 give -40, so the list starts
                // at the row's edge and spans its width.
                float dropDownX = getView(R.id.ll_login_username).getX() - etUsername.getX();
                etUsername.setDropDownHorizontalOffset((int) dropDownX);
                etUsername.setDropDownVerticalOffset(0);
            }
        });
        // This runs on every resume, so coming back from RegistActivity replaces whatever was
        // typed with the last saved login.
        User user = UserManager.getInstance(getActivity()).getLastLoginUserWithoutGuest();
        if (user != null) {
            etUsername.setText(user.getUsername());
            etPassword.setText(user.getPassword());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btn_login_login) {
            userLogin();
        } else if (id == R.id.btn_login_register) {
            startActivity(new Intent(getContext(), RegistActivity.class));
        } else if (id == R.id.txt_login_forgetPassword) {
            startActivity(new Intent(getContext(), InputPsdActivity.class));
        } else if (id == R.id.btn_login_username_drop) {
            // The drop button toggles the list, hiding it if it is open and showing it otherwise.
            if (etUsername.isPopupShowing()) {
                etUsername.dismissDropDown();
            } else {
                etUsername.showDropDown();
            }
        }
    }

    public void userLogin() {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        user.setDeviceID(getApp().getDeviceID());
        user.login(getContext(), this);
    }

    @Override
    public void onResult(int requestCode, JSONObject result) {
        // getActivity is null once the fragment is detached, for example when the response arrives
        // after the user has left.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onFail(int requestCode, int errorCode, String errorMessage) {
        toastOnFail(errorCode, errorMessage);
    }

    @Override
    public void onButtonClick(View v, int position) {
        // The account is deleted through UserManager and the list is then reloaded from it, so the
        // rows match what is stored.
        UserManager.getInstance(getActivity()).deleteUser((User) mUserListAdapter.getItem(position));
        userList.clear();
        userList.addAll(UserManager.getInstance(getActivity()).userListWithoutGuest());
        // The adapter is emptied and refilled from the reloaded list so that the drop-down shows
        // the new contents.
        mUserListAdapter.clear();
        mUserListAdapter.addAll(userList);
    }
}
