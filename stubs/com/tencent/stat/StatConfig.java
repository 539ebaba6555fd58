// Stand-in for Tencent MTA's StatConfig (test scope): keeps the settings that SdkBridge makes.
package com.tencent.stat;

public class StatConfig {
	public static boolean enabled = true;
	public static boolean autoExceptionCaught = true;
	public static boolean smartReporting = false;
	public static int sendPeriodMinutes;
	public static StatReportStrategy strategy;

	public static void setEnableStatService(boolean enable) {
		enabled = enable;
	}

	public static void setAutoExceptionCaught(boolean caught) {
		autoExceptionCaught = caught;
	}

	public static void setEnableSmartReporting(boolean smart) {
		smartReporting = smart;
	}

	public static void setSendPeriodMinutes(int minutes) {
		sendPeriodMinutes = minutes;
	}

	public static void setStatSendStrategy(StatReportStrategy sendStrategy) {
		strategy = sendStrategy;
	}
}
