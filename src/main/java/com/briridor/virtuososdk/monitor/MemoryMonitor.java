/*
 * Snapshots heap headroom and device memory on construction and on each updateTotals call, and
 * formats the figures in kilobytes for logs.
 */
package com.briridor.virtuososdk.monitor;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The memory left to the process and to the device, for the download logs.
 */
public class MemoryMonitor {

	private long runtimeFree;
	private long runtimeMax;
	private long deviceAvailable;
	private boolean lowMemory;

	public MemoryMonitor(Context context) {
		updateTotals(context);
	}

	public void updateTotals(Context context) {
		Runtime runtime = Runtime.getRuntime();
		runtimeMax = runtime.maxMemory();
		// Free heap is the limit minus what is in use, e.g. max 256 MB, total 64 MB and free 16 MB
		// give 48 MB used and 208 MB left.
		runtimeFree = runtimeMax - (runtime.totalMemory() - runtime.freeMemory());
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Without the activity service the device figures keep their previous values, 0 and false
		// at first.
		if (manager != null) {
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			manager.getMemoryInfo(info);
			deviceAvailable = info.availMem;
			lowMemory = info.lowMemory;
		}
	}

	public long getRuntimeFreeKb() {
		return runtimeFree / 1024;
	}

	@Override
	public String toString() {
		return "runtime free kb: " + getRuntimeFreeKb() + " of " + runtimeMax / 1024
				+ ", device available kb: " + deviceAvailable / 1024 + (lowMemory ? " (low)" : "");
	}
}
