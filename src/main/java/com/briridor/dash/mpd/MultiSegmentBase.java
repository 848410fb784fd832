/*
 * Holds the state shared by multi-segment addressing elements on top of VirtuosoSegment: start
 * number, duration, an optional timeline and the media base URL. It also parses SegmentTimeline
 * children. parseSegmentTimeline expands each S entry into one TimelineEntry per repetition and
 * records the raw S elements in an ElementTree, so the timeline can be written back.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class MultiSegmentBase extends VirtuosoSegment
{
	final int startNumber;
    final long duration;
    final List<TimelineEntry> timeline;
    /**
     * Not final: VirtuosoRepresentation.parse overwrites it when a representation supplies its own
     * BaseURL.
     */
    String mediaBaseUrl;

    protected MultiSegmentBase(String tag,
                               String xmlAttributes,
                               String text,
                               List<ElementTree> elementTree,
                               long timescale,
                               long timeOffset,
                               VirtuosoInitialization initialization,
                               int startNumber,
                               long duration,
                               List<TimelineEntry> timeline,
                               String baseUrl)
    {
    	super(tag, xmlAttributes, text, elementTree, timescale, timeOffset, initialization);
    	this.startNumber = startNumber;
        this.duration = duration;
        this.timeline = timeline;
        this.mediaBaseUrl = baseUrl;
	}
    
    @Override
    public String baseUrl()
    {
    	return mediaBaseUrl;
    }

    static List<TimelineEntry> parseSegmentTimeline(XmlPullParser xpp, List<ElementTree> elementTree) 
            throws XmlPullParserException, IOException 
    {
        String tag = "SegmentTimeline";
    	// Despite its name, this holds the element name, which becomes the tag of the rebuilt tree
    	// node.
    	String xmlAttrs = xpp.getName();
    	String attributes = parseAttributes(xpp);
    	List<ElementTree>timeElementTree = new ArrayList<ElementTree>();
    	
        List<TimelineEntry> segmentTimeline = new ArrayList<TimelineEntry>();
        long elapsedTime = 0;
        do {
            xpp.next();
            if (ParserUtil.isStartTag(xpp, "S")) {
                // A t attribute resets the running time; without one, the entry starts where the
                // previous one ended.
                elapsedTime = ParserUtil.parseLong(xpp, "t", elapsedTime);
                long duration = ParserUtil.parseLong(xpp, "d");
                // r counts repeats, so r=2 yields three entries; e.g. t=0, d=10, r=2 gives starts
                // 0, 10 and 20 and leaves elapsedTime at 30.
                int count = ParserUtil.parseInt(xpp, "r", 0) + 1;

                ElementTree eltree = new ElementTree("S", parseAttributes(xpp), null);
                timeElementTree.add(eltree);
                
                for (int i = 0; i < count; i++) 
                {
                    segmentTimeline.add(new TimelineEntry(elapsedTime, duration));
                    elapsedTime += duration;
                }
            }
        } while (!ParserUtil.isEndTag(xpp, tag));
        
        // The whole timeline is appended to the caller's tree, so the caller reproduces it on
        // output.
        ElementTree eltree = new ElementTree(xmlAttrs, attributes, timeElementTree);
        elementTree.add(eltree);
        
        return segmentTimeline;
    }

}
