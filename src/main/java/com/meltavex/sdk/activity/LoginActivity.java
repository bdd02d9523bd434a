/*
 * Hosts two login tabs in a ViewPager tied to a TabLayout: quick login at index 0 and account
 * login at index 1. onResume moves to the tab that fits the most recently active stored user.
 * Activity results are passed on to the quick login fragment, and that fragment closes the
 * activity through the onFinish callback.
 */
package com.meltavex.sdk.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.sdk.R;
import com.meltavex.sdk.UserManager;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.fragment.LoginFragment;
import com.meltavex.sdk.fragment.QuickLoginFragment;
import com.meltavex.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements QuickLoginFragment.FragmentListener {

    private ViewPager viewPager;
    private List<Fragment> fragments;

    @Override
    public int getViewID() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        super.initData();
        // Filled in initView; the adapter reads this list, so its order sets the tab order and the
        // index 0 that onResume and onActivityResult rely on.
        fragments = new ArrayList<>();
    }

    @Override
    public void initView() {
        TabLayout tabLayout = getView(R.id.tl_login_select);
        viewPager = getView(R.id.vp_login_contentView);
        tabLayout.setupWithViewPager(viewPager);
        QuickLoginFragment quickLoginFragment = new QuickLoginFragment();
        quickLoginFragment.setFragmentListener(this);
        fragments.add(quickLoginFragment);
        fragments.add(new LoginFragment());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab titles come from a string array by position, so the array needs at least as
                // many entries as there are fragments.
                return getResources().getStringArray(R.array.com_meltavex_login_tablayout_menu)[position];
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the last user was a guest, the quick login tab opens; any other user opens the
        // account tab. With no stored user, the pager stays where it is.
        User user = UserManager.getInstance(this).getLastLoginUser();
        if (user != null) {
            if (user.getIsGuest()) viewPager.setCurrentItem(0,true);
            else viewPager.setCurrentItem(1,true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the quick login fragment at index 0, whatever the request
        // code; the account login fragment receives none.
        fragments.get(0).onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onFinish() {
        finish();
    }

}
