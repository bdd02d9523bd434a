/*
 * Shows the user services agreement in a WebView, with a back button and a title.
 */
package com.meltavex.sdk.activity;

import android.view.View;
import android.webkit.WebView;

import com.meltavex.sdk.R;
import com.meltavex.sdk.base.BaseActivity;
import com.meltavex.sdk.net.UrlKeys;

public class AgreementActivity extends BaseActivity {
    private WebView contentView;

    @Override
    public int getViewID() {
        return R.layout.activity_agreement;
    }

    @Override
    public void initView() {
        super.initView();

        contentView = getView(R.id.wb_agreement_content);
        contentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The two URL parts are joined with no separator added, so any slash between them must
        // already be in one of the values.
        contentView.loadUrl(UrlKeys.BASE_URL.toString()+ UrlKeys.RSDK_AGREEMENT.toString());

        setBackBtnVisibility(View.VISIBLE);
        setTitle(getString(R.string.com_meltavex_user_services_agreement));
    }
}
