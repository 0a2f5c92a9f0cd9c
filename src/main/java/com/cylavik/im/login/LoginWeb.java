/*
 * Shows a page inside a WebView activity. gotoWebview puts the URL into an Intent extra, onCreate
 * reads it back into mUrl, and initView builds the views and loads it. The WebViewClient lets an
 * SSL error pass only when the server certificate's SHA-256 digest matches one pinned value. Back
 * navigation, from both the header icon and the hardware key, steps back through WebView history
 * before leaving the activity.
 */
package com.cylavik.im.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.sign.AppSecurityUtil;

import com.cylavik.im.login.view.TintManager;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 内部的webview页面
 */
public class LoginWeb extends Activity {

    private WebView mWebview;
    private TextView webTitle;
    private ImageView web_back;
    protected TintManager tintManager;
    private String mUrl;

    /**
     * Starts this activity with the URL stored under the "url" extra, the same key onCreate reads.
     */
    public static void gotoWebview(Context context, String url){
        Intent intent = new Intent(context,LoginWeb.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // The certificate is serialized through SslCertificate.saveState, and its encoded
            // bytes are read back from the "x509-certificate" bundle key before being parsed as
            // X.509 and hashed.
            Bundle bundle = SslCertificate.saveState(error.getCertificate());
            byte[] bytes = bundle.getByteArray("x509-certificate");
            if (bytes != null) {
                try {
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                    Certificate cert = certificateFactory.generateCertificate(new ByteArrayInputStream(bytes));
                    // Base64 flag 0 is DEFAULT, which ends the output with a newline; trim removes
                    // it so the string can equal the pinned value.
                    String digest = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(((X509Certificate) cert).getEncoded()), 0).trim();
                    // Only an exact digest match proceeds. Any other certificate, missing bytes or
                    // parse failure falls through to super, whose default cancels the load.
                    if ("YMkT/6KMdRYxlnLqfHz53HQFgcfDUcdg87nkfq4x5J0=".equals(digest)) {
                        handler.proceed();
                        return;
                    }
                } catch (Exception e) {
                    // do nothing, just cancel
                }
            }
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }
    };

    private void initView(){
        webTitle = (TextView)this.findViewById(R.id.web_title);
        web_back = (ImageView)this.findViewById(R.id.web_back);
        web_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes one page back in history when possible; on the first page it closes the
                // activity instead.
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                }else{
                    finish();
                }
            }
        });
        // mWebview is assigned only here, so onDestroy, onResume and onKeyDown depend on initView
        // having run from onCreate first.
        mWebview = (WebView) this.findViewById(R.id.login_sdk_web);
        mWebview.loadUrl(mUrl);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.setWebViewClient(webViewClient);
        // The title reported by each page is copied into the header text view.
        mWebview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                webTitle.setText(title);
            }
        });
        mWebview.getSettings().setJavaScriptEnabled(true);
        // 设置WebView可触摸放大缩小
        mWebview.getSettings().setSupportZoom(true);
        // 启用内置缩放控件
        mWebview.getSettings().setBuiltInZoomControls(true);
        // 设置是否显示缩放图标按钮
        mWebview.getSettings().setDisplayZoomControls(false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.login_web);
        tintManager = new TintManager(this);
        tintManager.setTintEnabled(false);
        tintManager.setTintResource(R.color.black);
        AppSecurityUtil.setTransparentStatusBar(this,true);
        // mUrl must be read before initView, which loads it at once; a missing extra leaves it
        // null.
        mUrl = getIntent().getStringExtra("url");
        initView();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the activity is torn down.
        mWebview.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when the WebView has history; otherwise default handling
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebview.canGoBack()) {
                mWebview.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        mWebview.onResume();
        super.onResume();
    }
}
