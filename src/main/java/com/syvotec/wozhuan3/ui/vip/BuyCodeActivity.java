/*
 * Shows the code purchase page in a WebView with JavaScript enabled, covering page loads with a
 * progress dialog and hiding the WebView until loading ends. onCreate sets the layout, runs the
 * base setup, then initWebView loads the page and installs the client whose callbacks toggle the
 * visibility and the dialog.
 */
package com.syvotec.wozhuan3.ui.vip;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrensms.app.R;
import com.lanrensms.base.BaseSubActivity;

public class BuyCodeActivity extends BaseSubActivity {

    private WebView webView;
    /**
     * Created on the first page start and never reset after dismissal, so later page loads only
     * hide and reveal the WebView without a new dialog.
     */
    private ProgressDialog progressDialog;

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webViewBuyCode);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.vipstore.example/en/paypal");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog != null) {
                    try {
                        // Wrapped so that a failing dismiss, such as one on a window already
                        // detached, cannot stop the page from being made visible below.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.setVisibility(View.INVISIBLE);
                if (progressDialog == null) {
                    // The dialog is indeterminate and cancelable, so the user can close it while
                    // the page keeps loading.
                    progressDialog = ProgressDialog.show(BuyCodeActivity.this, getString(R.string.loading),
                            getString(R.string.loading), true, true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_buy_code);
        super.onCreate(savedInstanceState);

        initWebView();
        setTitle(getString(R.string.navBuyCode));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
