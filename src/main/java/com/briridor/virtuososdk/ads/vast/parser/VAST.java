package com.briridor.virtuososdk.ads.vast.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed VAST document: its version and the ads that passed validation.
 */
public class VAST
{
	public String version;
	public List<VastAd> ads = new ArrayList<VastAd>();
}
