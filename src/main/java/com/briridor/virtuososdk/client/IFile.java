package com.briridor.virtuososdk.client;

/**
 * An asset downloaded as one file.
 */
public interface IFile extends IAsset {

	/**
	 * @return the local path of the downloaded file
	 */
	String getFilePath();
}
