/*
 * Shows one web page whose title and address arrive as intent extras, as MainActivity sends them
 * when an ad is tapped.
 */
package com.beltavik.android.activity;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.compoment.CustomWebView;

/**
 * 网页: extras "WebViewUrl" 和 "WebViewTitle"
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		setTitle(getIntent().getStringExtra("WebViewTitle"));
		CustomWebView webView = (CustomWebView) findViewById(R.id.wbDesc);
		// Setting a plain WebViewClient keeps links the page follows inside this view instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("WebViewUrl"));
	}
}
