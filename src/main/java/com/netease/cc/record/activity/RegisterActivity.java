/*
 * Shows the registration web page in the shared web layout, under the base title bar whose back
 * text closes the screen.
 */
package com.netease.cc.record.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.cc.record.config.AppConstants;
import com.netease.cc.record.util.IdentifierUtil;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(IdentifierUtil.getLayoutId(this, "ccrecord__activity_web"));
		initTitle(IdentifierUtil.getString(this, "ccrecord__title_register"));
		WebView webView = (WebView) IdentifierUtil.getView(this, "ccrecord__webview");
		// A plain WebViewClient makes links load inside this view rather than in a separate
		// browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(AppConstants.REGISTER_URL);
	}
}
