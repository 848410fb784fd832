package com.briridor.virtuososdk.client.drm;

import java.util.UUID;

/**
 * The DRM initialisation data of a stream, by scheme.
 */
public interface IDrmInitData {

	/**
	 * @return the data for the scheme, or null if the stream has none
	 */
	SchemeInitData get(UUID schemeUuid);

	/**
	 * Initialisation data of one scheme: its mime type and the data (usually a pssh box).
	 */
	final class SchemeInitData {
		public final String mimeType;
		public final byte[] data;

		public SchemeInitData(String mimeType, byte[] data) {
			this.mimeType = mimeType;
			this.data = data;
		}
	}
}
