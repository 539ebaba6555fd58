/*
 * Base for log outputs: log() hands an entry to the subclass's writeLog only while debuggable is
 * set and the mark holds the level's flag.
 */
package com.tencent.open.log;

/**
 * 日志输出的基类：只输出mark中含有的级别
 */
public abstract class AbstractLogger {
	/**
	 * Each level is one bit: LogUtil passes 1 through 16, and its mark of 63 takes them all.
	 */
	private final int mark;

	private final boolean debuggable;

	private final LogFormatter formatter;

	public AbstractLogger(int mark, boolean debuggable, LogFormatter formatter) {
		this.mark = mark;
		this.debuggable = debuggable;
		this.formatter = formatter;
	}

	public void log(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
		if (debuggable && LogUtils.BitFlags.hasFlag(mark, level)) {
			writeLog(level, thread, time, tag, msg, tr);
		}
	}

	protected abstract void writeLog(int level, Thread thread, long time, String tag, String msg, Throwable tr);

	public LogFormatter getFormatter() {
		return formatter;
	}
}
