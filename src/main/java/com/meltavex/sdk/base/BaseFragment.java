/*
 * Fragment counterpart of BaseActivity. initData runs in onCreate, before any view exists. The
 * layout from getViewID is inflated in onCreateView, and initView runs from onViewCreated, once
 * findViewById can work. Toasts go through Util.showToast instead of being built here.
 */
package com.meltavex.sdk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meltavex.sdk.R;
import com.meltavex.sdk.Util;

public abstract class  BaseFragment extends Fragment implements View.OnClickListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getViewID(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onClick(View v) {

    }

    protected abstract int getViewID();

    protected void initData() {
    }

    protected void initView() {
    }

    /**
     * This returns null before onCreateView has made a view or after that view is destroyed, so
     * lookups belong in initView or later.
     */
    protected <T extends View> T getView(int id) {
        if (getView() != null) {
            return getView().findViewById(id);
        } else {
            return null;
        }
    }

    /**
     * Each ID must exist in the inflated layout, because the lookup result is used directly.
     */
    protected void registClickListener(int... clickViewIDs) {
        for (int id : clickViewIDs) {
            getView(id).setOnClickListener(this);
        }

    }

    protected void toast(int stringID) {
        toast(stringID, (Object[]) null);
    }

    protected void toast(String message) {
        Util.showToast(getContext(), message);
    }

    protected void toast(int stringID, Object... args) {
        Util.showToast(getActivity(), stringID, args);
    }

    protected void toastOnFail(int errorCode, String errorMessage) {
        toast(R.string.com_meltavex_toast_fail, errorMessage, errorCode);
    }

    protected ClientAPP getApp() {
        return (ClientAPP) getContext().getApplicationContext();
    }
}
