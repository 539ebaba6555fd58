/*
 * Writes formatted log lines through two in-memory buffers, so callers append without disk IO
 * while a HandlerThread does the file writes. appendLog adds each line to the active buffer and,
 * once the buffer's char count reaches the configured size, posts one flush message. On the flush
 * thread, flushBuffer swaps the buffers and drains the former active one to the file LogConfig
 * names for the current time. openWriter reopens the writer whenever that file changes. shutdown
 * queues a final flush and a close before the thread quits.
 */
package com.tencent.open.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * 支持多缓冲异步执行磁盘IO的日志输出类
 *
 */
public class AsyncLogWriter extends AbstractLogger implements Handler.Callback {
	/**
	 * Message code for flush requests; scheduleFlush keeps at most one of them queued.
	 */
	private static final int MSG_FLUSH = 0x400;

	private volatile LogBuffer bufferA;

	private volatile LogBuffer bufferB;

	/**
	 * New lines go into activeBuffer while inactiveBuffer is drained. swapBuffers exchanges the
	 * two under the object lock, which is the same lock appendLog holds.
	 */
	private volatile LogBuffer activeBuffer;

	private volatile LogBuffer inactiveBuffer;

	private File currentFile;

	private FileWriter writer;

	private LogConfig config;

	private volatile boolean flushing = false;

	private HandlerThread flushThread;
	private Handler handler;

	/**
	 * A reused scratch array sized to the buffer size, so drainTo writes in chunks of that many
	 * chars.
	 */
	private char[] flushChars;

	public AsyncLogWriter(int mark, boolean debuggable, LogFormatter fmt, LogConfig config) {
		super(mark, debuggable, fmt);
		this.setConfig(config);
		this.bufferA = new LogBuffer();
		this.bufferB = new LogBuffer();
		this.activeBuffer = bufferA;
		this.inactiveBuffer = bufferB;
		this.flushChars=new char[config.getBufferSize()];
		
		this.openWriter();
		// flushThreshold is passed as the HandlerThread priority, and namePrefix becomes the
		// thread name.
		this.flushThread = new HandlerThread(config.getNamePrefix(), config.getFlushThreshold());
		if (this.flushThread != null) {
			this.flushThread.start();
		}
		if (flushThread.isAlive()) {
			// getLooper waits until the started thread has prepared its looper. Binding the
			// Handler to that looper makes handleMessage run on flushThread.
			if (flushThread.getLooper() != null)
				handler = new Handler(flushThread.getLooper(), this);
		}
	}
	
	public AsyncLogWriter(LogConfig config) {
		this(LogConstants.UPLOAD_PERIOD_SEC, true, LogFormatter.INSTANCE,config);
	}

	private void flushBuffer() {
		// Does nothing unless it runs on flushThread and no flush is already in progress.
		if (Thread.currentThread() == flushThread && !flushing) {
			flushing = true;
			this.swapBuffers();
			
			try {
				// If openWriter returns null, drainTo returns without writing, and the finally
				// block still clears the buffer, so those lines are not written.
				this.inactiveBuffer.drainTo(this.openWriter(),flushChars);
			} catch (IOException e) {

			}finally{
				this.inactiveBuffer.clear();
			}
			

			flushing = false;
		}
	}

	private Writer openWriter() {
		Writer writer = null;
		File newFile = this.getConfig().getCurrentFile();
		// Opens a new appending writer when the config's file differs from the current one or when
		// no writer is open. A null file keeps the current writer.
		if ((newFile!=null && !newFile.equals(currentFile)) || (this.writer==null && newFile!=null) ) {
			this.currentFile = newFile;
			this.closeWriter();
			try {
				this.writer = new FileWriter(currentFile, true);
			} catch (IOException e) {
				// currentFile already points at the new file and the old writer is closed, so the
				// next call tries again because writer is null.
				return null;
			}
		}
		writer=this.writer;
		return writer;
	}

	private void closeWriter() {
		try {
			if (this.writer != null) {
				this.writer.flush();
				this.writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.writer = null;
	}

	private void swapBuffers() {
		synchronized (this) {
			if (this.activeBuffer == bufferA) {
				this.activeBuffer = bufferB;
				this.inactiveBuffer = bufferA;
			} else {
				this.activeBuffer = bufferA;
				this.inactiveBuffer = bufferB;
			}
		}

	}
	
	public void scheduleFlush(){
		// Replacing a pending message means a burst of appends leads to a single flush.
		if(handler.hasMessages(MSG_FLUSH)){
			handler.removeMessages(MSG_FLUSH);
		}
		
		handler.sendEmptyMessage(MSG_FLUSH);
	}

	@Override
	protected void writeLog(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
		this.appendLog(this.getFormatter().format(level, thread, time, tag, msg, tr));
	}

	public void setConfig(LogConfig config) {
		this.config = config;
	}

	protected synchronized void appendLog(String log) {
		this.activeBuffer.append(log);
		// Example: with a bufferSize of 4096, the append that brings the count to 4096 or more
		// schedules a flush. Lines appended while that flush is queued still go into the same
		// buffer until the swap.
		if (this.activeBuffer.getCharCount() >= this.getConfig().getBufferSize()) {
			this.scheduleFlush();
		}

	}

	public void shutdown(){
		this.scheduleFlush();
		// Posted after the flush message, so the close runs after the last drain. quitSafely lets
		// both already queued messages run before the looper stops.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				closeWriter();
			}
		});
		this.flushThread.quitSafely();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
			case MSG_FLUSH:
				this.flushBuffer();
				break;
		}
		
		return true;
	}

	public LogConfig getConfig() {
		return config;
	}

}
