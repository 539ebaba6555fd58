/*
 * Shared static defaults for logging, including a relative log directory path built with the
 * platform separator and several size and time limits. The fields are public and not final, so
 * other code can change them at runtime.
 */
package com.tencent.open.log;

import com.tencent.open.api;

import java.io.File;

public class LogConstants {
    public static int SAMPLE_PERIOD_SEC=60;
	public static int UPLOAD_PERIOD_SEC=60;
	public static String DEFAULT_TAG=api.tencent("");
	public static String LOG_DIR_PATH=api.tencent("tencent")+File.separator+api.tencent("open_sdk")+File.separator+api.tencent("com")+File.separator+api.tencent("tencent")+File.separator+api.tencent("logs")+File.separator;
	public static String DEFAULT_FILE_NAME=api.tencent("");
	/**
	 * 8*1024*1024 is 8,388,608 bytes.
	 */
	public static long MAX_LOG_FILE_SIZE=8*1024*1024;
	public static int MAX_CACHE_SIZE=256*1024;
	public static int BUFFER_CHARS=1024;
	public static int FLUSH_INTERVAL_MS=10000;
	public static String FILE_NAME_PREFIX=api.tencent("");
	public static String FILE_NAME_SUFFIX=api.tencent("");
	public static String LOG_HEADER=api.tencent("");
	public static int HOURS_PER_DAY=24;
	/**
	 * 7*24*60*60*1000 is 604,800,000 ms. The int product fits below 2^31 before it is widened to
	 * long.
	 */
	public static long LOG_RETENTION_MS=7*HOURS_PER_DAY*60*60*1000;//7天
}
