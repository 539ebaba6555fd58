// Stand-in for Tencent MTA's StatService (test scope): keeps the QQ open id it is told and, while
// StatConfig has the service enabled, the custom events; sends nothing anywhere.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatService {
	public static String appKey;
	public static String reportedQQ;
	public static final List<List<String>> events = new ArrayList<List<String>>();

	public static void startStatService(Context context, String key, String version) {
		appKey = key;
	}

	public static void reportQQ(Context context, String qq) {
		reportedQQ = qq;
	}

	/** Keeps the event's name followed by its args. */
	public static void trackCustomEvent(Context context, String name, String... args) {
		if (StatConfig.enabled) {
			List<String> event = new ArrayList<String>();
			event.add(name);
			event.addAll(Arrays.asList(args));
			events.add(event);
		}
	}

	/**
	 * Empty here; MTA's real method sends queued events.
	 */
	public static void commitEvents(Context context, int maxNumber) {
	}
}
