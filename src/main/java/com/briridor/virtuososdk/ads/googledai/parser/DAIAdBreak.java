package com.briridor.virtuososdk.ads.googledai.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad break of a {@link DAIAdStream}: where it starts in the stream, how long it runs and its ads.
 */
public class DAIAdBreak {
	/** pre, mid or post. */
	public String type;
	public float start;
	public float duration;
	public List<DAIAd> ads = new ArrayList<DAIAd>();
}
