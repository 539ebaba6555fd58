/*
 * Small static helpers for logging: creating a SimpleDateFormat, testing bit flags, and reading
 * external storage state and capacity through Environment and StatFs.
 */
package com.tencent.open.log;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.open.api;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 日志记录工具集合类
 * 
 */
public class LogUtils {
	public static final class DateFormats {
		/**
		 * 简便的创建SimpleDateFormat的方法，其中用SuppressLint注解抑制了lint的SimpleDateFormat检查
		 */
		@SuppressLint("SimpleDateFormat")
		public static SimpleDateFormat create(String pattern) {
			return new SimpleDateFormat(pattern);
		}
	}

	public static final class BitFlags {
		/**
		 * True only when every bit of flag is set in flags. hasFlag(6, 2) is true, while
		 * hasFlag(6, 3) is false because 6&3 is 2. A flag of 0 always returns true.
		 */
		public static final boolean hasFlag(int flags, int flag) {
			return flag == (flags & flag);
		}
	}

	/**
	 * 存储相关的工具类封装
	 * 
	 */
	public static final class Storage {
		public static boolean isExternalStorageMounted() {
			String state = Environment.getExternalStorageState();
			// Compares the state string from Environment with two values from api.tencent; any
			// other state returns false.
			return api.tencent("mounted").equals(state) || api.tencent("mounted_ro").equals(state);
		}

		public static StorageInfo getExternalStorageInfo() {
			// Returns null when the storage is not mounted, so callers must check for null.
			if (!isExternalStorageMounted())
				return null;

			return StorageInfo.fromFile(Environment.getExternalStorageDirectory());
		}
	}

	public static class StorageInfo {
		private File path;

		private long totalSize;

		private long freeSize;

		/**
		 * Sizes are the block count times the block size, computed in long. For example, 1,000,000
		 * blocks of 4096 bytes give 4,096,000,000 bytes, which is beyond the int range.
		 */
		public static StorageInfo fromFile(File path) {
			StorageInfo info = new StorageInfo();
			info.setPath(path);
			StatFs stat = new StatFs(path.getAbsolutePath());

			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks();
			info.setTotalSize(totalBlocks * blockSize);
			info.setFreeSize(availableBlocks * blockSize);
			return info;
		}

		public File getPath() {
			return path;
		}

		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}

		public void setPath(File path) {
			this.path = path;
		}

		public long getTotalSize() {
			return totalSize;
		}

		public void setFreeSize(long freeSize) {
			this.freeSize = freeSize;
		}

		public long getFreeSize() {
			return freeSize;
		}

		@Override
		public String toString() {
			return String.format(api.tencent(""), getPath().getAbsolutePath(), getFreeSize(),
					getTotalSize());
		}
	}
}
