// Stand-in for Tencent MTA's StatReportStrategy (test scope): the strategy SdkBridge picks.
package com.tencent.stat;

/**
 * MTA's real enum has more strategies.
 */
public enum StatReportStrategy {
	PERIOD
}
