/*
 * A WebView that, on each window attach, uses reflection to find and invoke one String-taking
 * method on its settings with a fixed argument.
 */
package com.tencent.open.view;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.open.api;

import java.lang.reflect.Method;

/**
 * 安全webview.
 */
public class SafeWebView extends WebView {
	public SafeWebView(Context context) {
		super(context);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Runs after the superclass attach; null settings skip the call.
		WebSettings settings = this.getSettings();
		if (settings != null) {
			Class clzz = settings.getClass();
			// Calls a settings method looked up by reflection; failures are ignored.
			try {
				Method m = clzz.getMethod(api.tencent(""), java.lang.String.class);
				if (m != null) {
					m.invoke(settings, api.tencent(""));
				}
			} catch (Exception e) {
			}
		}
	}
}
