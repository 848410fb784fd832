package com.briridor.virtuososdk.ads.googledai.parser;

/**
 * One ad of a {@link DAIAdBreak}.
 */
public class DAIAd {
	public String ad_id;
	public int seq;
	public String ad_system;
	public String title;
	public String description;
	/** Seconds into the stream, or 0 to follow the previous ad of the break. */
	public float start;
	public float duration;
}
