/*
 * Works through a batch of deletion requests on its own thread, removing each path with everything
 * under it and reporting each outcome code to the listener in array order, then one completion
 * call. setDeletions must come before start; without it the empty default array makes run report
 * completion only.
 */
package com.briridor.virtuososdk.manager;

import android.text.TextUtils;

import java.io.File;

/**
 * Deletes the files (or folders) of downloaded items from disk, telling its listener of each.
 */
public class FileDeletionThread extends Thread {

	private final FileDeletionListener listener;
	private FileManager.FileDeletionObject[] deletions = new FileManager.FileDeletionObject[0];

	public FileDeletionThread(FileDeletionListener listener) {
		super("FileDeletion");
		this.listener = listener;
	}

	public void setDeletions(FileManager.FileDeletionObject[] deletions) {
		this.deletions = deletions;
	}

	@Override
	public void run() {
		for (FileManager.FileDeletionObject deletion : deletions) {
			listener.itemDeleted(delete(deletion), deletion);
		}
		listener.deleteComplete();
	}

	/**
	 * Checks stop at the first failure: null request, empty path, missing file, then a parent
	 * folder the process cannot write to.
	 */
	private static int delete(FileManager.FileDeletionObject deletion) {
		if (deletion == null) {
			return FileManager.DeletionResponse.INVALID;
		}
		if (TextUtils.isEmpty(deletion.mFileName)) {
			return FileManager.DeletionResponse.NO_PATH;
		}
		File file = new File(deletion.mFileName);
		if (!file.exists()) {
			return FileManager.DeletionResponse.NO_FILE;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.canWrite()) {
			return FileManager.DeletionResponse.NOT_WRITABLE;
		}
		return deleteRecursively(file) ? FileManager.DeletionResponse.SUCCESS : FileManager.DeletionResponse.FAILURE;
	}

	/**
	 * Children go first because File.delete fails on a folder that is not empty; listFiles returns
	 * null for a plain file, which ends the recursion. A child that cannot be deleted leaves its
	 * folder in place, so the result is false.
	 */
	private static boolean deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		// A file that is already gone when delete is called counts as deleted.
		return file.delete() || !file.exists();
	}
}
