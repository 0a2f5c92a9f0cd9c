/*
 * Shows the detail page for one permission code taken from the launching intent. onCreate reads
 * the code, wires the back button and a LayoutLoadingHelper, captures the app id and version name,
 * then calls loadData. loadData shows the loading state and requests the detail for (app id,
 * version, code). On callback it either shows the error view under a fallback title, or fills five
 * text views through updateUI and switches to content. The retry listener reruns loadData with the
 * same id, version and code.
 */
package com.cylavik.tech.permission.runtime.ui.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cylavik.tech.permission.R;
import com.cylavik.tech.permission.runtime.ui.remote.PermissionDetailModel;

import loading.LayoutLoadingHelper;

import api.PermissionApi;

import permission.sdk.StatusBarUtils;
import util.VersionUtils;

import permission.PermissionRequester;

import com.torsavex.awesome.network.fastjson.BaseResponse;
import com.torsavex.awesome.network.fastjson.ResponseCallback;

public class PermissionDetailActivity extends FragmentActivity {
    /**
     * Intent extra key; PermissionListActivity puts the row's code under it when opening this
     * screen.
     */
    public static final String KEY_PERMISSION_CODE = "permission_code";

    private TextView mTitleView;
    /**
     * Stays null when the intent has no extra under the key, and is then passed to the request as
     * null.
     */
    private String mCode;
    private int mAppId;
    private String mAppVersion;

    protected LayoutLoadingHelper mLayoutLoadingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏透明
        StatusBarUtils.makeStatusBarTransparent(this);

        setContentView(R.layout.permissionsdk_activity_permission_detail);
        Intent bundle = getIntent();
        if (bundle != null) {
            mCode = bundle.getStringExtra(KEY_PERMISSION_CODE);
        }

        findViewById(R.id.permissionTitleBackIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleView = (TextView) findViewById(R.id.permissionTitleTV);

        // The helper switches between the container, error and loading views found in the decor
        // view; a retry from the error view calls loadData again.
        mLayoutLoadingHelper = new LayoutLoadingHelper(getWindow().getDecorView(), R.id.permissionDetailAcContainer, R.id.permissionDetailAcError, R.id.permissionDetailAcLoading, new LayoutLoadingHelper.RetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });

        // Read once here, so every retry sends the same id and version.
        mAppId = PermissionRequester.getAppId();
        mAppVersion = VersionUtils.getVersionName(this);

        loadData();
    }

    private void loadData() {
        // Loading is shown before each request, which also replaces an error view left by an
        // earlier failed attempt.
        mLayoutLoadingHelper.showLoading();
        PermissionApi.getInstance().getPermissionDetail(mAppId, mAppVersion, mCode).enqueue(new ResponseCallback<BaseResponse<PermissionDetailModel>>() {
            @Override
            protected void onFail(int errorCode, String errorMsg) {
                mTitleView.setText(getString(R.string.permission_page_detail));
                mLayoutLoadingHelper.showError(errorMsg);
            }

            @Override
            protected void onSuccess(BaseResponse<PermissionDetailModel> response) {
                // A successful call without data is handled like a failure: default title plus the
                // server's message in the error view.
                if (response.data == null) {
                    mTitleView.setText(getString(R.string.permission_page_detail));
                    mLayoutLoadingHelper.showError(response.message);
                } else {
                    // The server title is used unless it is null or empty, in which case the
                    // default page string is shown.
                    mTitleView.setText(TextUtils.isEmpty(response.data.pageTitle) ? getString(R.string.permission_page_detail) : response.data.pageTitle);
                    updateUI(response.data);
                    // Content is shown only after updateUI has filled the text views.
                    mLayoutLoadingHelper.showContent();
                }
            }
        });
    }

    /**
     * 按 id 设置 TextView 文本
     */
    private void setText(int id, CharSequence text) {
        // Ids that are missing from the layout or not a TextView are skipped, so a layout without
        // one of these ids does not crash.
        View v = findViewById(id);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    private void updateUI(PermissionDetailModel detailModel) {
        // Each model field maps to one TextView by id; a null field is handed to setText as is.
        setText(R.id.detailAcTitleTv, detailModel.title);
        setText(R.id.detailAcPurposeTitleTv, detailModel.purposeTitle);
        setText(R.id.detailAcPurposeContentTv, detailModel.purposeContent);
        setText(R.id.detailAcDescTitleTv, detailModel.descriptionTitle);
        setText(R.id.detailAcDescContentTv, detailModel.descriptionContent);
    }
}
