package com.pelleren.tyzp;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.pelleren.tyzp.base.BaseActivity;

/**
 * Shows the page passed under "url"; continer is bound by WebAct_ViewBinding.
 */
public class WebAct extends BaseActivity {

    FrameLayout continer;

    @Override
    public int intiLayout() {
        return R.layout.act_web;
    }

    @Override
    public void initView() {
        WebView webView = new WebView(this);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        continer.addView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initData() {

    }
}
