package com.briridor.virtuososdk.client.drm;

/**
 * The device cannot handle the DRM scheme: 1 when the scheme is unsupported, 2 when the DRM
 * could not be set up.
 */
public class UnsupportedDrmException extends Exception {

	public static final int REASON_UNSUPPORTED_SCHEME = 1;
	public static final int REASON_INSTANTIATION_ERROR = 2;

	public final int reason;

	public UnsupportedDrmException(int reason, Exception cause) {
		super(cause);
		this.reason = reason;
	}
}
