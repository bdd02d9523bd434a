package com.meltavex.sdk;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.sdk.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @Test
    public void loginScreenOpensWithItsTwoTabs() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tl_login_select);
        ViewPager pager = activity.findViewById(R.id.vp_login_contentView);
        assertEquals(2, tabs.getTabCount());
        assertEquals("快速登录", tabs.getTabAt(0).getText().toString());
        assertEquals("账号登录", tabs.getTabAt(1).getText().toString());
        assertEquals(2, pager.getAdapter().getCount());
    }
}
