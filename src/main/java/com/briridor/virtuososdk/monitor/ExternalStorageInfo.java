package com.briridor.virtuososdk.monitor;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * The state and free space of the storage that downloads go to: the application's external
 * files folder, or a path the settings fix.
 */
public final class ExternalStorageInfo {

	private static final ExternalStorageInfo INSTANCE = new ExternalStorageInfo();

	private String path;
	private boolean mounted;
	private double bytesFree;

	private ExternalStorageInfo() {
	}

	public static ExternalStorageInfo getInstance() {
		return INSTANCE;
	}

	public synchronized void setExternalStoragePath(String aPath) {
		path = aPath;
	}

	/**
	 * Reads the storage's state and free space again.
	 */
	public synchronized void update() {
		File root = TextUtils.isEmpty(path) || "/".equals(path) ? Environment.getExternalStorageDirectory() : new File(path);
		mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		bytesFree = 0;
		File existing = root;
		while (existing != null && !existing.exists()) {
			existing = existing.getParentFile();
		}
		if (existing != null) {
			try {
				StatFs stat = new StatFs(existing.getAbsolutePath());
				bytesFree = (double) stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
			} catch (IllegalArgumentException e) {
				bytesFree = existing.getUsableSpace();
			}
		}
	}

	public synchronized boolean isMounted() {
		return mounted;
	}

	public synchronized double getBytesFree() {
		return bytesFree;
	}

	/**
	 * @return true if the application may write to the storage
	 */
	public synchronized boolean isWritable(Context context) {
		File dir = context.getExternalFilesDir(null);
		return mounted && dir != null && (dir.exists() || dir.mkdirs()) && dir.canWrite();
	}
}
