/*
 * Gson model of a playback authorization reply with two parts: an AuthzResponse holding status,
 * error code, error description and a token, and a PlaybackCtx holding the content and license
 * URLs. Callers read each part separately through the top-level getters, and either can be null
 * when its key is absent from the JSON.
 */
package com.ia.cinepolisklic.model.movie;

import com.google.gson.annotations.SerializedName;

public class AuthorizeResponse{

	@SerializedName("AuthzResponse")
	private AuthzResponse authzResponse;

	@SerializedName("PlaybackCtx")
	private PlaybackCtx playbackCtx;

	public void setPlaybackCtx(PlaybackCtx playbackCtx) {
		this.playbackCtx = playbackCtx;
	}

	public PlaybackCtx getPlaybackCtx() {
		return playbackCtx;
	}

	public void setAuthzResponse(AuthzResponse authzResponse) {
		this.authzResponse = authzResponse;
	}

	public AuthzResponse getAuthzResponse() {
		return authzResponse;
	}

	/**
	 * Non-static inner class, so creating one directly in Java needs an enclosing
	 * AuthorizeResponse instance.
	 */
	public class AuthzResponse{

		@SerializedName("Status")
		private String status;

		@SerializedName("ErrorDescription")
		private String errorDescription;

		@SerializedName("Token")
		private String token;

		/**
		 * Primitive int: 0 when the reply carries no ErrorCode.
		 */
		@SerializedName("ErrorCode")
		private int errorCode;

		public void setStatus(String status) {
			this.status = status;
		}

		public String getStatus() {
			return status;
		}

		public void setErrorDescription(String errorDescription) {
			this.errorDescription = errorDescription;
		}

		public String getErrorDescription() {
			return errorDescription;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getToken() {
			return token;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}

	public class PlaybackCtx{

		/**
		 * Both URLs are kept exactly as received, with no parsing or validation.
		 */
		@SerializedName("ContentURL")
		private String contentURL;

		@SerializedName("LicenseURL")
		private String licenseURL;

		public void setContentURL(String contentURL) {
			this.contentURL = contentURL;
		}

		public String getContentURL() {
			return contentURL;
		}

		public void setLicenseURL(String licenseURL) {
			this.licenseURL = licenseURL;
		}

		public String getLicenseURL() {
			return licenseURL;
		}
	}
}
