/*
 * Base for segment addressing elements. It stores the timescale, time offset and optional
 * initialization, and gives neutral defaults (null URLs, zero counts, an empty URL list, false
 * type checks) that subclasses override. The representation id and bandwidth are mutable and set
 * by chained with-calls. getSegmentUrl(rid, bandwidth, n) sets both on this instance before the
 * lookup, so the values stay for later calls.
 */
package com.briridor.dash.mpd;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public abstract class VirtuosoSegment extends ElementTree
{
    final long timescale;
    final long timeOffset;
	final VirtuosoInitialization initialization;
	/**
	 * Mutable, like representationId; it keeps the last value set through withBandwidth.
	 */
	int bandwidth;
	String representationId;

    protected VirtuosoSegment(String tag,
                             String xmlAttributes,
                             String text,
                             List<ElementTree> elementTree,
                             long timescale,
                             long timeOffset,
                             VirtuosoInitialization initialization)
    {
    	super(tag, xmlAttributes, text, elementTree);
        this.timescale = timescale;
        this.timeOffset = timeOffset;
        this.initialization = initialization;
	}
	
	@Override	
	protected String childrenToXml(int indent)
	{
		StringBuffer buffer = new StringBuffer();
		if(initialization != null)
        {
        	buffer.append(initialization.toXmlString(indent));
        }
		
		return buffer.toString();
	}
    
    /**
     * Mutates this instance and returns it so calls can be chained.
     */
    public VirtuosoSegment withRepresentationId(String rid)
    {
    	this.representationId = rid; 
    	return this;
    }
    
    public VirtuosoSegment withBandwidth(int bwidth)
    {
    	this.bandwidth = bwidth; 
    	return this;
    }
    
    public SegmentUrl getSegmentUrlElement(int sequenceNumber)
    {
    	return null;
    }
    public boolean isTemplate() 
    {
    	return false;
    }
    public boolean isList() 
    {
    	return false;
    }
    public boolean isSingle() 
    {
    	return false;
    }
    
    public String baseUrl()
    {
    	return null;
    }
    
	public String getSegmentUrl(String rid, int bandwidth, int sequenceNumber)
	{
		// The id and bandwidth are set first, so the lookup that follows sees the new values.
		return withRepresentationId(rid).withBandwidth(bandwidth).getSegmentUrl(sequenceNumber);
	}

    public int getNumSegments(long periodDurationMs)
    {
        return 0;
    }
    public String getSegmentUrl(int sequenceNumber) 
    {
		return null;
	}
    public int getLastSequenceNumber(long periodDurationMs)
    {
        return 0;
    }
    public int getStartSequenceNumber()
    {
        return 0;
    }

    public List<String> segmentUrls()
    {
    	// Passes -1 as the period duration; ListSegment ignores the duration anyway.
    	return segmentUrls(-1);
    }

    public List<String> segmentUrls(long periodDurationMs)
    {
    	return Collections.emptyList();
    }

    public VirtuosoInitialization initialization()
    {
    	return this.initialization;
    }

    public String initializationUrl()
    {
    	// Returns url() only when sourceUrl() is non-empty; a missing initialization or an empty
    	// source gives null.
    	if ( initialization != null )
    	{
    		if (!TextUtils.isEmpty(initialization.sourceUrl()))
    		{
    			return initialization.url();
    		}
    	}
    	return null;
    }

}
