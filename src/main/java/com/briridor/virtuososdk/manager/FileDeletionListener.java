package com.briridor.virtuososdk.manager;

/**
 * Told by a {@link FileDeletionThread} how each deletion went and when it has finished.
 */
public interface FileDeletionListener {

	/**
	 * @param rsp one of {@link FileManager.DeletionResponse}
	 */
	void itemDeleted(int rsp, FileManager.FileDeletionObject p);

	void deleteComplete();
}
