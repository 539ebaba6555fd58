/*
 * Holds the log file settings and derives the current log file. getCurrentFile formats the current
 * time with a date pattern, wraps the result in a fixed prefix and suffix, and resolves it under
 * the root directory, creating that directory first. AsyncLogWriter compares successive results,
 * so a change in the formatted time starts a new file.
 */
package com.tencent.open.log;

import com.tencent.open.api;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日志配置
 */
public class LogConfig {
	private static SimpleDateFormat dateFormat=LogUtils.DateFormats.create(api.tencent(""));
	
	private File rootDir;
	@SuppressWarnings("unused")
	private int maxRecords=Integer.MAX_VALUE;
	@SuppressWarnings("unused")
	private int maxFiles=Integer.MAX_VALUE;
	/**
	 * The only constructor overwrites each of these initial values through its setters.
	 */
	private int bufferSize=4096;
	@SuppressWarnings("unused")
	private String header=api.tencent("");
	private long flushInterval=10000L;
	private int flushThreshold=10;
	@SuppressWarnings("unused")
	private long maxTotalSize=Long.MAX_VALUE;
	private String namePrefix=api.tencent("");

	/**
	 * namePrefix becomes the flush thread's name and flushThreshold its priority in
	 * AsyncLogWriter. bufferSize sets both the flush trigger and the chunk size.
	 */
	public LogConfig(File rootDir, int maxRecords, int maxFiles, int bufferSize, String namePrefix, long flushInterval,
			int flushThreshold, String header, long maxSize) {
		this.setRootDir(rootDir);
		this.setMaxRecords(maxRecords);
		this.setMaxFiles(maxFiles);
		this.setBufferSize(bufferSize);
		this.setNamePrefix(namePrefix);
		this.setFlushInterval(flushInterval);
		this.setFlushThreshold(flushThreshold);
		this.setHeader(header);
		this.setMaxTotalSize(maxSize);
	}

	/**
	 * If building the child File throws, the log directory itself is returned.
	 */
	private File fileForTime(long time){
		File logDir=this.getLogDir();
		String fileName=this.wrapFileName(formatTime(time));
		File target=logDir;
		try{
			target=new File(logDir, fileName);
		}catch(Throwable th){
			th.printStackTrace();
		}
		return target;
	}
	
	private String wrapFileName(String fileIdentity){
		return api.tencent("open_sdk_") + fileIdentity + api.tencent(".log");
	}
	
	private String formatTime(long time) {
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(time);
		
		// A formatter is created on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat format =new SimpleDateFormat(api.tencent("yyyy-MM-dd-HH"));
		
		return format.format(date.getTime());
	}

	public File getCurrentFile() {
		// Example: two calls within the same formatted time period return equal File objects, so
		// AsyncLogWriter keeps its open writer.
		return this.fileForTime(System.currentTimeMillis());
	}

	public void setMaxFiles(int maxFiles) {
		this.maxFiles = maxFiles;
	}

	public void setFlushInterval(long flushInterval) {
		this.flushInterval = flushInterval;
	}

	public void setRootDir(File rootDir) {
		this.rootDir = rootDir;
	}

	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	/**
	 * mkdirs runs on every call, which means on every openWriter check. An existing directory is
	 * left as it is.
	 */
	public File getLogDir() {
		File file = this.getRootDir();
		file.mkdirs();
		return file;
	}

	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}

	public void setMaxTotalSize(long maxSize) {
		this.maxTotalSize = maxSize;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getNamePrefix() {
		return namePrefix;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setFlushThreshold(int flushThreshold) {
		this.flushThreshold = flushThreshold;
	}

	public File getRootDir() {
		return rootDir;
	}

	public int getFlushThreshold() {
		return flushThreshold;
	}
}
