package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;
import com.briridor.virtuososdk.internal.interfaces.mpd.IMpdManifest;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VirtuosoMediaPresentationDescription extends ElementTree implements IMpdManifest
{
    /**
     * Duration of media.
     */
	public final long presentationDuration;
    public final List<VirtuosoPeriod>     periods;
    public final String originalUrl;
    public final String baseUrl;
    @SuppressWarnings("WeakerAccess")
	public static final String MPD_TAG = "MPD";


	/* package */ VirtuosoMediaPresentationDescription(String attribs, String text, long presentationDuration, String baseUrl, String originalUrl, List<ElementTree> elementTree, List<VirtuosoPeriod> periods)
	{
		super(MPD_TAG, attribs, text, elementTree);
		this.baseUrl = baseUrl;
        this.periods = periods;
        this.originalUrl = originalUrl;
        this.presentationDuration = presentationDuration;
	}

	/*
	 * Print out the mpd manifest to the log for review, helps with debugging as no outside tool is required
	 */
	@Override
	public void debugPrint()
	{
		BufferedReader reader = null;
		CnCLogger.Log.d("MPD CONTENT");
		try 
		{
			String content = this.toXmlString();
			reader = new BufferedReader(new StringReader(content));
			String temp = null;
			while ((temp = reader.readLine()) != null) 
				   CnCLogger.Log.d(temp);
		    }
	        catch (IOException e)       
		    {
            	CnCLogger.Log.e("Problem with debugPrint()", e);
            }
		    finally 
		    { 
	    	    try { if(reader != null) reader.close(); } catch (Exception e) {}
		    }

	}

	

    @Override
    public String toXmlString()
    {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    	buffer.append("\r\n");
        String str = super.toXmlString();
        return buffer.append(str).toString();
    }

    @Override
    protected String childrenToXml(int indent)
    {
        StringBuffer buffer = new StringBuffer();
        for (VirtuosoPeriod period : periods)
        {
            buffer.append(period.toXmlString(indent));
        }
        return buffer.toString();
    }

	private boolean matchesCodec(String codecs[], String acodec)
	{
		boolean rv = true;
		if (codecs == null || codecs.length == 0)
			return true;
		if (codecs != null && codecs.length > 0)
		{
			rv = false;
			for ( String s : codecs)
			{
				if (acodec.contains(s))
				{
					rv = true;
					break;
				}
			}
		}
		return rv;
	}
	/**
     * Reduces the parsed MPD data in place to a single representation for each audio and video adaptation set instead of the typically multiple based on quality, language etc
     * 
	 * @param vbitrate The desired video bitrate
	 * @param abitrate The desired audio bitrate
	 * @param audioCodecs The desired audio codecs or all if null
	 * @return This mpd data description with the preferred video and audio tracks
	 * @throws ParserException Thrown when no audio representations are found
	 */
	public final VirtuosoMediaPresentationDescription convert(int vbitrate, int abitrate, String audioCodecs[]) throws ParserException
	{	
		for (VirtuosoPeriod period : this.periods)
	    {   		    	
	    	List<VirtuosoAdaptationSet> newAdaptationSets = new ArrayList<VirtuosoAdaptationSet>();
	    	
	    	for (VirtuosoAdaptationSet adaptationSet : period.adaptationSets)
	    	{
	    		// type 3 is audio, type 2 is video
	    		if(adaptationSet.type != VirtuosoAdaptationSet.TYPE_AUDIO && adaptationSet.type != VirtuosoAdaptationSet.TYPE_VIDEO)
	    		{
	    			newAdaptationSets.add(adaptationSet);
	    			continue;
	    		}
				VirtuosoRepresentation exactMatch = null;
	    		VirtuosoRepresentation highestLt = null;
	    		VirtuosoRepresentation lowestGt = null;
	    		
				// find the correct representation, i.e. track
                Iterator<VirtuosoRepresentation> iterator = adaptationSet.representations
                        .iterator();
                while (iterator.hasNext())
                {
                    VirtuosoRepresentation representation = iterator.next();
                    
                    if ( adaptationSet.type == VirtuosoAdaptationSet.TYPE_AUDIO )
                    {	
                    	if(matchesCodec(audioCodecs, representation.codec) == false)
                    		continue;
                    	
                    	// exact match
                    	if  (abitrate == representation.bandwidth )
                    	{
                    		exactMatch = representation;
                    		break;
                    	}                    	
                    	if ((highestLt == null || representation.bandwidth > highestLt.bandwidth) && representation.bandwidth < abitrate)
                    	{
                    		// the best match so far that is lower than the requested bandwidth
                    		highestLt = representation;
                    	}
                    	if (lowestGt == null || representation.bandwidth < lowestGt.bandwidth)
                    	{
                    		// the lowest bandwidth so far
                    		lowestGt = representation;
                    	}
                    }
                    else if ( adaptationSet.type == VirtuosoAdaptationSet.TYPE_VIDEO)
                    {
                    	if  (vbitrate == representation.bandwidth )
                    	{
                    		exactMatch = representation;
                    		break;
                    	}
                    	if ((highestLt == null || representation.bandwidth > highestLt.bandwidth) && representation.bandwidth < vbitrate)
                    	{
                    		// the best match so far that is lower than the requested bandwidth
                    		highestLt = representation;
                    	}
                    	if (lowestGt == null || representation.bandwidth < lowestGt.bandwidth)
                    	{
                    		// the lowest bandwidth so far
                    		lowestGt = representation;
                    	}
                    }
                } // end while iterator
                
                // if the requested rate is not available then take the highest one below it,
                // if that is not available then take the lowest one
                if (exactMatch == null)
                	exactMatch = (highestLt != null) ? highestLt : lowestGt;
                List<VirtuosoRepresentation> toKeep = new ArrayList<VirtuosoRepresentation>();
                if (exactMatch != null)
                {
                	toKeep.add(exactMatch);
                }
                adaptationSet.representations.retainAll(toKeep);
                if (adaptationSet.representations != null && adaptationSet.representations.size() > 0)
                	newAdaptationSets.add(adaptationSet);
	    	}	
	    	boolean lang_found = false;
	        // now only retain the chosen representations with the relevant adaptationSet
	    	period.adaptationSets.retainAll(newAdaptationSets);
			for(VirtuosoAdaptationSet adaptationSet : period.adaptationSets)
			{
				// must have at least one audio representation in each period
				if(adaptationSet.type == VirtuosoAdaptationSet.TYPE_AUDIO)
				{
					lang_found = true;
					break;
				}
			}
	    	if(!lang_found)
	    		throw new ParserException("No valid audio streams for period with base url: " + period.baseUrl);
	    }
		return this;
	}
	
	/**
	 * Parse MPD data into an internal representation of the data structure
	 * 
	 * @param xpp The data stream to parse
	 * @param baseUrl Used to construct the url of each representation, this is usually the url from which the data is fetched
	 * @return The parsed MPD data structure
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static VirtuosoMediaPresentationDescription parse(XmlPullParser xpp, String baseUrl) throws XmlPullParserException, IOException
	{
		String attributes = parseAttributes(xpp);
		long duration = ParserUtil.parseDuration(xpp, "mediaPresentationDuration", -1);
		List<VirtuosoPeriod> periods = new ArrayList<VirtuosoPeriod>();
		
		long currentStartMs = 0;
		boolean haveAddedBaseUrl = false;
		String text = null;
		// index of the last period whose end could not be determined
		int unknownDurationIndex = -1;
        List<ElementTree> elementTreeList = new ArrayList<ElementTree>();
        String documentBaseUrl = baseUrl;
		do {
			xpp.next();
			if (ParserUtil.isStartTag(xpp, "BaseURL"))
			{
				if (!haveAddedBaseUrl)
				{
					documentBaseUrl = parseBaseUrl(xpp, documentBaseUrl, elementTreeList);
	                haveAddedBaseUrl = true;
				}
				else
					elementTreeList.add(ElementTree.parseElementTree(xpp));
			} 
			else if (ParserUtil.isStartTag(xpp, "Period"))
			{
				VirtuosoPeriod period = VirtuosoPeriod.parse(xpp, documentBaseUrl, currentStartMs);
				periods.add(period);
				if (period.duration != -1) 
				{
					currentStartMs = period.start + period.duration;
				}
				else
				{
					currentStartMs = -1;
				}
				if (currentStartMs == -1)
				{
					unknownDurationIndex = periods.size() - 1;
				}
			} else if (ParserUtil.isTextTag(xpp)) {
                text = xpp.getText();
            } 
			else if (ParserUtil.isStartTag(xpp)) 
            {
                elementTreeList.add(ElementTree.parseElementTree(xpp));
            }
			if (ParserUtil.isEndTag(xpp, "MPD"))
			{
				if(periods.isEmpty()) throw new ParserException("No periods found.");
				if (unknownDurationIndex >= 0)
				{
					// If there's exactly one period, set its duration equal to the length of the whole content.
                    if (periods.size() != 1) 
                    {
                        throw new ParserException("Unable to determine start of period "
                                + unknownDurationIndex);
                    }
                    periods.get(0).duration = duration;
				}
				return new VirtuosoMediaPresentationDescription(attributes, text, duration, documentBaseUrl, baseUrl, elementTreeList, periods);
            }
		} while (true);
		
	}
  	
}
