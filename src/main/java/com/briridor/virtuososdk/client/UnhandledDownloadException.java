package com.briridor.virtuososdk.client;

/**
 * Thrown for download errors that the SDK does not handle.
 * <br>This is not a subclass of ClientException.
 * <br><b>This class is public for documentation purposes only. No clients should subclass or deal with this class</b>
 */
@SuppressWarnings("WeakerAccess")
public class UnhandledDownloadException extends RuntimeException {

	/**
	 * Unchecked, so it needs no throws clause and catch(ClientException) does not catch it.
	 */
	public UnhandledDownloadException(String detailMessage) {
		super(detailMessage);
	}

	public UnhandledDownloadException(Throwable throwable) {
		super(throwable);
	}

	public UnhandledDownloadException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
