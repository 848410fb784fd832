/*
 * Gson target for an IP lookup reply: country, status, connection type, client IP, an anonymous-IP
 * marker and whether playback is allowed. Each field maps to the JSON key in its @SerializedName,
 * including the spellings conectionType and anonymous_IP, which must match the server's keys
 * exactly.
 */
package com.ia.cinepolisklic.model.ipinfo;

import com.google.gson.annotations.SerializedName;

public class IpInfoResponse{

	@SerializedName("country")
	private String country;

	@SerializedName("status")
	private String status;

	/**
	 * Primitive boolean: if the reply has no allow_play key this stays false, so a missing value
	 * reads as not allowed.
	 */
	@SerializedName("allow_play")
	private boolean allowPlay;

	@SerializedName("conectionType")
	private String conectionType;

	@SerializedName("client_ip")
	private String clientIp;

	@SerializedName("anonymous_IP")
	private String anonymousIp;

	public String getStatus(){
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getClientIp(){
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getConectionType(){
		return conectionType;
	}

	public void setConectionType(String conectionType) {
		this.conectionType = conectionType;
	}

	public String getCountry(){
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public boolean isAllowPlay(){
		return allowPlay;
	}

	public void setAllowPlay(boolean allowPlay) {
		this.allowPlay = allowPlay;
	}

	public String getAnonymousIp(){
		return anonymousIp;
	}

	public void setAnonymousIp(String anonymousIp) {
		this.anonymousIp = anonymousIp;
	}
}
