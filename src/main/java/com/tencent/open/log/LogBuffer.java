/*
 * Holds log lines in a thread-safe queue with a running char total, and copies them to a Writer
 * through a fixed char array that the caller supplies.
 */
package com.tencent.open.log;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class LogBuffer implements Iterable<String> {

	private ConcurrentLinkedQueue<String> lines = null;
	private AtomicInteger charCount = null;

	public LogBuffer() {
		lines = new ConcurrentLinkedQueue<String>();
		charCount = new AtomicInteger(0);
	}

	public int getCharCount() {
		return charCount.get();
	}

	public int append(String l) {
		int length = l.length();
		lines.add(l);
		// Returns the new total, which AsyncLogWriter compares against its buffer size.
		return this.charCount.addAndGet(length);
	}
	
	public void drainTo(Writer writer,char[] buffer) throws IOException{
		if(writer==null || buffer==null || buffer.length==0)
			return;
		
		final int bufferLen=buffer.length;
	    int remainSpace=bufferLen;
		int copied=0;
		// A line can be split across chunks: the array is written out each time it fills, then
		// refilled from the rest of the line.
		for(String l:this){
			int remainLen=l.length();
			int lStart=0;
			while(remainLen>0){
				int copyLen=0;
				// Example with a 4-char array and the lines "abc" and "defgh": "abc" fills 3
				// slots, "d" completes "abcd", which is written, then "efgh" fills the array and
				// is written, leaving copied at 0.
				if(remainSpace>remainLen){
					copyLen=remainLen;
				}else{
					copyLen=remainSpace;
				}
				
				int end=lStart+copyLen;
				l.getChars(lStart, end, buffer, copied);
				remainSpace-=copyLen;
				copied+=copyLen;
				remainLen-=copyLen;
				if(remainSpace==0){
					writer.write(buffer, 0, bufferLen);
					remainSpace=bufferLen;
					copied=0;
				}
				lStart=end;
			}
		}
		
		// Writes only the filled part of the last chunk, then flushes the writer.
		if(copied>0){
		   writer.write(buffer, 0, copied);
		}
		writer.flush();
	}

	public void clear() {
		this.lines.clear();
		this.charCount.set(0);
	}

	@Override
	public Iterator<String> iterator() {
		return this.lines.iterator();
	}

}
