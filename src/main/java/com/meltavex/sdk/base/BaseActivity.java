/*
 * Base for the SDK screens: onCreate sets the layout from getViewID, then runs initData before
 * initView, so subclasses load data before touching views. Views passed to registClickListener
 * send clicks to this activity's onClick, where the base version handles only the shared back
 * button; subclasses call super first and then check their own IDs. It also gives trimmed text
 * reads and two toast styles: a plain one for strings and a centred custom-layout one for string
 * resources.
 */
package com.meltavex.sdk.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.meltavex.sdk.R;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected final String TAG = getClass().getName();
    protected int POST = 1;
    protected int GET = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A getViewID of -1 skips setContentView, so the subclass must set its content itself.
        if (getViewID() != -1) {
            setContentView(getViewID());
        }
        initData();
        initView();
    }

    public abstract int getViewID();

    protected void initData() {
    }

    public void initView() {
        // Every subclass layout must contain imgbtn_base_back, because this call is made for each
        // activity that calls super.initView.
        registClickListener(R.id.imgbtn_base_back);
    }

    protected void setTitle(String title) {
        setViewString(R.id.txt_base_title, title);
    }

    protected void setBackBtnVisibility(int visibility) {
        getView(R.id.imgbtn_base_back).setVisibility(visibility);
    }

    public void registClickListener(int... clickViewIDs) {
        for (int id : clickViewIDs) {
            getView(id).setOnClickListener(this);
        }
    }

    public <T extends View> T getView(int id) {
        return findViewById(id);
    }

    protected ClientAPP getApp() {
        return (ClientAPP) getApplicationContext();
    }

    protected String getViewString(int textViewID) {
        return getViewString((TextView) getView(textViewID));
    }

    protected String getViewString(TextView view) {
        return view.getText().toString().trim();
    }

    protected void setViewString(int viewID, int stringID) {
        ((TextView) getView(viewID)).setText(stringID);
    }

    protected void setViewString(int viewID, String str) {
        ((TextView) getView(viewID)).setText(str);
    }

    protected void toast(int stringID) {
        toast(stringID, (Object[]) null);
    }

    protected void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The shown text comes from String.format on the resource with args.
     */
    protected void toast(int stringID, Object... args) {
        Toast toast = Toast.makeText(this, getString(stringID, args), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View layout = View.inflate(this, R.layout.toast, null);
        TextView tv = layout.findViewById(R.id.txt_toast_toast);
        tv.setText(String.format(getString(stringID), args));
        toast.setView(layout);
        toast.show();
    }

    /**
     * The message is passed before the code, so the resource's placeholders must take them in that
     * order.
     */
    protected void toastOnFail(int errorCode, String errorMessage) {
        toast(R.string.com_meltavex_toast_fail, errorMessage, errorCode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgbtn_base_back) {
            finish();
        }
    }
}
