package com.tencent.open.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;

/**
 * What the package manager tells of an installed package, for the report fields.
 */
public class BundleBuilder {
	/** The versionName of the app itself. */
	public static String getClientVersion(Context context) {
		// The app's own package is always installed, so "" comes only from a null versionName.
		return getVersionName(context, context.getPackageName());
	}

	/** The versionName of the package; "" when it is not installed. */
	public static String getVersionName(Context context, String packageName) {
		PackageInfo info = packageInfo(context, packageName);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** The versionCode of the package; "" when it is not installed. */
	public static String getVersionCode(Context context, String packageName) {
		PackageInfo info = packageInfo(context, packageName);
		// The int versionCode as text; for example 42 gives "42".
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/** The application label of the package; "" when it is not installed. */
	public static String getAppLabel(Context context, String packageName) {
		PackageInfo info = packageInfo(context, packageName);
		if (info == null || info.applicationInfo == null) {
			return "";
		}
		// The label comes from the package manager, not from the package name.
		return String.valueOf(context.getPackageManager().getApplicationLabel(info.applicationInfo));
	}

	/**
	 * Always UTF-8, whatever the platform default charset is; a null text throws.
	 */
	public static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Flags 0 ask only for the basic fields; null means the package was not found.
	 */
	private static PackageInfo packageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
