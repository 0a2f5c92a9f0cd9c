/*
 * Displays a fixed result page. init titles the navigation bar with the pay_result_title string
 * and a back icon. The back icon and the tv_pay_result_done view both call finish without setting
 * any result.
 */
package com.cylavik.paysdk.ui;

import com.cylavik.im.paysdk.R;
import com.cylavik.im.paysdk.paybase.baseui.BaseUIActivity;
import com.cylavik.im.paysdk.paybase.baseui.widget.NavigationBar;

/**
 * Shown after a QR or POS payment went through; the button closes it.
 */
public class PayResultActivity extends BaseUIActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.pay_result_activity;
    }

    @Override
    protected void init() {
        NavigationBar navBar = findViewById(R.id.nav_bar);
        navBar.setBarContent(getString(R.string.pay_result_title), "", "", R.drawable.common_back, 0);
        navBar.setOnLeftBtnClickListener(v -> finish());
        findViewById(R.id.tv_pay_result_done).setOnClickListener(v -> finish());
    }
}
