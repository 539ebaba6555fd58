// Stand-in for Tencent MTA's StatConstants (test scope): the version SdkBridge starts the service with.
package com.tencent.stat.common;

public class StatConstants {
	public static final String VERSION = "stand-in";
}
