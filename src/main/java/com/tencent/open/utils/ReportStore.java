package com.tencent.open.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.open.api;

/**
 * The SDK's settings for one app id (null: the settings common to all), kept in SharedPreferences.
 * An unset setting reads as 0 or false.
 */
public class ReportStore {
	private final SharedPreferences preferences;

	private ReportStore(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static ReportStore getInstance(Context context, String appId) {
		String name = api.tencent("open_sdk_settings") + (appId == null ? "" : api.tencent("_") + appId);
		return new ReportStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}
}
