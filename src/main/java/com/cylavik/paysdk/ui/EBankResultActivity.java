package com.cylavik.paysdk.ui;

import android.os.Bundle;

import com.cylavik.im.paysdk.R;

/**
 * The online bank's pay page for the booked order: "appData" is the bank's URL.
 */
public class EBankResultActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", getIntent().getStringExtra("appData"));
        getIntent().putExtra("web_title", getString(R.string.ebank_title));
        super.onCreate(savedInstanceState);
    }
}
