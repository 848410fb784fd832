package com.briridor.virtuososdk.client;

/**
 * Any exception thrown by operations on the backplane will be a BackplaneException class
 * or a subclass of it.
 * <b>This class is public for documentation purposes only. No clients should subclass this class</b>
 */
@SuppressWarnings("WeakerAccess")
public class BackplaneException extends ClientException {

	/**
	 * Fixed so serialized instances stay readable across builds; changing it makes earlier
	 * serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = -1526835381881968412L;

	/**
	 * The constructors only forward their arguments to ClientException.
	 */
	public BackplaneException(String detailMessage) {
		super(detailMessage);
	}

	public BackplaneException(Throwable throwable) {
		super(throwable);
	}

	public BackplaneException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
