/*
 * Sends each SDK log entry to logcat and, once external storage is mounted, to an asynchronous
 * file writer. The level helpers each pass one bit (1 for verbose up to 16 for error) into log(),
 * which stamps the thread and time once and gives the same entry to both outputs.
 */
package com.tencent.open.log;

import android.os.Process;
import android.util.Log;

import java.io.File;

/**
 * SDK的日志：每条输出到logcat，外部存储挂载后同时写入日志文件
 */
public class LogUtil {
	/** Every level, to logcat. */
	private static final AbstractLogger logcat = new AbstractLogger(63, true, LogFormatter.INSTANCE) {
		// Level 16 has four trailing zeros, so it prints at Log.VERBOSE + 4, which is Log.ERROR; a
		// throwable's stack trace follows the message on a new line.
		@Override
		protected void writeLog(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
			// The marks 1, 2, 4, ... 32 stand for Log.VERBOSE, Log.DEBUG, ... Log.ASSERT
			Log.println(Log.VERBOSE + Integer.numberOfTrailingZeros(level), tag,
					tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
		}
	};

	private static AsyncLogWriter fileLog;

	public static void verbose(String tag, String msg) {
		log(1, tag, msg, null);
	}

	public static void debug(String tag, String msg) {
		log(2, tag, msg, null);
	}

	public static void debug(String tag, String msg, Throwable tr) {
		log(2, tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		log(4, tag, msg, null);
	}

	/**
	 * Level 8 prints at Log.WARN in logcat.
	 */
	public static void logMessage(String tag, String msg) {
		log(8, tag, msg, null);
	}

	public static void error(String tag, String msg) {
		log(16, tag, msg, null);
	}

	public static void logException(String tag, String msg, Throwable tr) {
		log(16, tag, msg, tr);
	}

	private static void log(int level, String tag, String msg, Throwable tr) {
		// Read once so logcat and the file get the same thread and timestamp.
		Thread thread = Thread.currentThread();
		long time = System.currentTimeMillis();
		logcat.log(level, thread, time, tag, msg, tr);
		AsyncLogWriter writer = fileLog();
		if (writer != null) {
			writer.log(level, thread, time, tag, msg, tr);
		}
	}

	/** The file log, made once external storage is mounted; null until then. */
	private static synchronized AsyncLogWriter fileLog() {
		// The method is synchronized, so concurrent first calls build a single writer; while
		// storage stays absent, every call checks again.
		if (fileLog == null) {
			LogUtils.StorageInfo storage = LogUtils.Storage.getExternalStorageInfo();
			if (storage != null) {
				fileLog = new AsyncLogWriter(new LogConfig(new File(storage.getPath(), LogConstants.LOG_DIR_PATH),
						LogConstants.MAX_CACHE_SIZE, LogConstants.HOURS_PER_DAY, LogConstants.BUFFER_CHARS,
						LogConstants.FILE_NAME_PREFIX, LogConstants.FLUSH_INTERVAL_MS,
						Process.THREAD_PRIORITY_BACKGROUND, LogConstants.LOG_HEADER, LogConstants.MAX_LOG_FILE_SIZE));
			}
		}
		return fileLog;
	}
}
