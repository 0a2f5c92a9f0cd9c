package com.cylavik.paysdk.ui;

import android.widget.TextView;

import com.cylavik.im.paysdk.R;
import com.cylavik.im.paysdk.paybase.baseui.BaseUIActivity;
import com.cylavik.im.paysdk.paybase.baseui.widget.NavigationBar;

/**
 * A pay page (web cashier, bank card pages, Alipay H5) with the title "web_title". With
 * "need_finish_self_after_restart" the screen closes with RESULT_OK when the user comes back to
 * it from another app, so the cashier asks for the order's state.
 */
public class WebViewActivity extends BaseUIActivity {

    private WebViewFragment fragment;

    @Override
    protected int getLayoutResource() {
        return R.layout.pay_webview_activity;
    }

    @Override
    protected void init() {
        NavigationBar navBar = findViewById(R.id.nav_bar);
        String title = getIntent().getStringExtra("web_title");
        navBar.setBarContent(title == null ? "" : title, "", "", R.drawable.common_back, 0);
        navBar.setOnLeftBtnClickListener(v -> finish());
        fragment = WebViewFragment.newInstance(getIntent().getStringExtra("url"));
        getSupportFragmentManager().beginTransaction().replace(R.id.web_container, fragment).commitNow();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (getIntent().getBooleanExtra("need_finish_self_after_restart", false)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.goBack()) {
            super.onBackPressed();
        }
    }
}
