package com.briridor.virtuososdk.client;

/**
 * The download service could not be reached or failed a request.
 */
public class ServiceException extends Exception {

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
