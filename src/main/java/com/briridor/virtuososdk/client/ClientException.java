package com.briridor.virtuososdk.client;

/**
 * Any exception thrown by the SDK during its operation will have this as its base class. So any exception thrown by the sdk will always subclass a ClientException object.
 * For further documentation on specific exceptions the documentation for the specific subclass should be consulted in order to ascertain what the specific problem that triggered the exception will be.
 * <b>This class is public for documentation purposes only. No clients should subclass this class</b>
 */
public class ClientException extends Exception {

	/**
	 * Fixed so instances serialized by one build deserialize in another; changing it breaks that.
	 */
	private static final long serialVersionUID = -7321391293964811804L;

	/**
	 * Checked base of the SDK exceptions; every constructor forwards its arguments unchanged to
	 * Exception.
	 */
	public ClientException(String detailMessage) {
		super(detailMessage);
	}

	public ClientException(Throwable throwable) {
		super(throwable);
	}

	public ClientException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
