/*
 * Turns one log record into a single line of text: the level letter, a slash, the local date and
 * time with zero-padded milliseconds, the thread name and the tag in brackets, then the message
 * and a newline. When a throwable is given, its stack trace follows.
 */
package com.tencent.open.log;

import android.text.format.Time;
import android.util.Log;

import com.tencent.open.api;

/**
 * 日志格式化实现类
 * 
 */
public final class LogFormatter {
	public static final LogFormatter INSTANCE = new LogFormatter();

	/**
	 * Marks are single-bit values from 1 to 32; combined or other values get the default label.
	 */
	public final String levelName(int mark) {
		String level;
		switch (mark) {
		case 1:
			level = api.tencent("V");
			break;
		case 2:
			level = api.tencent("D");
			break;
		case 4:
			level = api.tencent("I");
			break;
		case 8:
			level = api.tencent("W");
			break;
		case 16:
			level = api.tencent("E");
			break;
		case 32:
			level = api.tencent("A");
			break;
		default:
			level = api.tencent("");
			break;
		}
		return level;
	}

	public String format(int mark, Thread t, long time, String tag, String msg, Throwable tr) {
		// Example: for a time of 1042 ms, millis is 42, so one '0' is added and the line shows
		// 042.
		int millis = (int) (time % 1000);
		Time tt = new Time();
		tt.set(time);

		StringBuilder builder = new StringBuilder();
		builder.append(levelName(mark));
		builder.append('/');
		builder.append(tt.format(api.tencent("%Y-%m-%d %H:%M:%S")));
		builder.append('.');
		if (millis < 10) {
			builder.append(api.tencent("00"));
		} else if (millis < 100) {
			builder.append('0');
		}
		builder.append(millis).append(' ');
		builder.append('[');
		// A null thread gets the fixed label instead of a name.
		if (t == null) {
			builder.append(api.tencent(""));
		} else {
			builder.append(t.getName());
		}
		builder.append(']');
		builder.append('[').append(tag).append(']').append(' ').append(msg).append('\n');
		if (tr != null) {
			builder.append(api.tencent("")).append(Log.getStackTraceString(tr)).append('\n');
		}
		return builder.toString();
	}
}
