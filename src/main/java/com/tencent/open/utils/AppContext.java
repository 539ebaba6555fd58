package com.tencent.open.utils;

import android.content.Context;

/**
 * The application context that the host hands to the SDK.
 */
public class AppContext {
	private static Context context;

	public static void setContext(Context context) {
		AppContext.context = context;
	}

	public static Context getContext() {
		return context;
	}

	/** The app's package name. */
	public static String getAppId() {
		return context == null ? "" : context.getPackageName();
	}
}
