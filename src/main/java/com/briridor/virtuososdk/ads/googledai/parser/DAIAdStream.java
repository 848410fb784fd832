package com.briridor.virtuososdk.ads.googledai.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A dynamic ad insertion stream document, read by {@link DAIParser}. Field names follow the
 * document's JSON keys; times are in seconds.
 */
public class DAIAdStream {
	public String stream_id;
	public String hls_master_playlist;
	public String media_verification_url;
	public double content_duration;
	public double total_duration;
	/** How long the document stays valid, as "1h30m0s". */
	public String valid_for;
	/** When the document expires, as an ISO 8601 time. */
	public String valid_until;
	public List<DAIAdBreak> ad_breaks = new ArrayList<DAIAdBreak>();
}
