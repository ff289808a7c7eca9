/*
 * A WebView subclass that adds nothing of its own; its two constructors let both code and XML
 * layouts create it.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示网页和作品描述的 WebView
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
