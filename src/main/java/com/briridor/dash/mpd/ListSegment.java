/*
 * Models a SegmentList element: parse reads its attributes and children from an XmlPullParser, and
 * any value the element omits is taken from an optional parent list. The resulting SegmentUrl list
 * drives segment counting and URL lookup. Sequence numbers run from startNumber to startNumber
 * plus the list size minus one, and segmentUrls walks that range through getSegmentUrl.
 * childrenToXml writes the base children and then each SegmentUrl, so the element can be written
 * back out as XML.
 */
package com.briridor.dash.mpd;

import android.text.TextUtils;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ListSegment extends MultiSegmentBase
{
	/**
	 * Entries are in document order and may be null when neither the element nor a parent supplied
	 * SegmentURL children; an inherited list is the parent's own object, assigned without copying.
	 */
	final List<SegmentUrl> segmentUrlList;

	private ListSegment(String xmlAttributes,
                        String text,
                        List<ElementTree> elementTree,
                        long timescale, 
                        long presentationTimeOffset, 
                        VirtuosoInitialization initialization, 
			            int startNumber, 
                        long duration, 
			            List<TimelineEntry> timeline, 
                        List<SegmentUrl> segmentUrls,
                        String baseUrl)
    {
    	// The fixed tag name is the same one parse waits for as the closing tag.
    	super("SegmentList", xmlAttributes, text, elementTree, timescale, presentationTimeOffset, initialization, startNumber, duration, timeline, baseUrl);
        this.segmentUrlList = segmentUrls;
	}
    
    @Override
    public SegmentUrl getSegmentUrlElement(int sequenceNumber)
    {
    	// Indexes the list directly by the given value, with no startNumber offset, and returns
    	// null instead of throwing; e.g. with three entries, 3 or -1 gives null.
    	return (segmentUrlList != null && segmentUrlList.size() > sequenceNumber && sequenceNumber >= 0) ? segmentUrlList.get(sequenceNumber) : null; 
    }
    
    @Override
    public boolean isList()
    {
    	return true; 
    }

    @Override
    protected String childrenToXml(int indent)
    {
        StringBuffer buffer = new StringBuffer();
        // Base children (the initialization element, if any) come first, then each SegmentUrl at
        // the same indent.
        String str = super.childrenToXml(indent);
        if (!TextUtils.isEmpty(str))
        {
            buffer.append(str);
        }
        if(segmentUrlList != null)
        {
        	for (SegmentUrl segmentUrl : segmentUrlList){
                buffer.append(segmentUrl.toXmlString(indent));
            }
        }
        
        return buffer.toString();
    }

    @Override
    public int getNumSegments(long periodDurationMs)
    {
        // The period duration plays no part here; a null list counts as zero segments.
        return segmentUrlList != null ? segmentUrlList.size() : 0;
    }

    @Override
    public String getSegmentUrl(int sequenceNumber) 
    {
        // Converts the sequence number to a list index by subtracting startNumber; e.g.
        // startNumber 1 and sequence 3 gives index 2. The list must be non-null and the number
        // must lie between startNumber and getLastSequenceNumber, or the access throws.
        return segmentUrlList.get(sequenceNumber - startNumber).url();
    }
    
    @Override
    public int getLastSequenceNumber(long periodDurationMs)
    {
        // Example: five entries with startNumber 1 give 5; an empty or null list gives startNumber
        // - 1, which makes the range empty.
        return getNumSegments(periodDurationMs) + startNumber - 1;
    }
    
    @Override
    public int getStartSequenceNumber()
    {
        return startNumber;
    }

    @Override
    public List<String> segmentUrls(long periodDurationMs)
    {
    	List<String> urls = new ArrayList<String>();
    	int max = getLastSequenceNumber(periodDurationMs);
    	// Inclusive range, so there is one URL per entry in list order; with no entries the body
    	// never runs and an empty list is returned.
    	for(int i = getStartSequenceNumber(); i<=max; i++)
    	{
    		urls.add(getSegmentUrl(i));
    	}
    	return urls;
    }

    /**
     * Parses a SegmentList element
     *
     * @param xpp The parser from which to read.
     * @param parent The parent {@link ListSegment} to inherit values from.
     * @param baseUrl The parent base url for this element.
     * @return An instance of {@link ListSegment}.
     * @throws XmlPullParserException If an error occurs parsing the element.
     * @throws IOException If an error occurs reading the element.
     */
    static VirtuosoSegment parse(XmlPullParser xpp, String baseUrl, ListSegment parent)
            throws XmlPullParserException, IOException {
        // Attributes are read before the parser advances, while it still sits on the SegmentList
        // start tag.
        String xmlAttrs = parseAttributes(xpp);

        // Each attribute falls back to the parent's value or, with no parent, to a fixed default:
        // timescale 1, offset 0, duration -1, startNumber 1.
        long timescale = ParserUtil.parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long presentationTimeOffset = ParserUtil.parseLong(xpp, "presentationTimeOffset", parent != null ? parent.timeOffset : 0);
        long duration = ParserUtil.parseLong(xpp, "duration", parent != null ? parent.duration : -1);

        int startNumber = ParserUtil.parseInt(xpp, "startNumber", parent != null ? parent.startNumber : 1);

        VirtuosoInitialization initialization = parent != null ? parent.initialization : null;
        List<TimelineEntry> timeline = null;
        List<SegmentUrl> segmentUrls = null;
        String text = null;
        List<ElementTree> elementTree = new ArrayList<ElementTree>();

        // Reads events up to the SegmentList end tag. Unrecognised start tags are kept in
        // elementTree for output, and only the last text event survives.
        do {
            xpp.next();
            if (ParserUtil.isStartTag(xpp, "Initialization")) {
                initialization = VirtuosoInitialization.parse(xpp, baseUrl);
            } else if (ParserUtil.isStartTag(xpp, "SegmentURL")) {
                if (segmentUrls == null) {
                    segmentUrls = new ArrayList<SegmentUrl>();
                }
                segmentUrls.add(SegmentUrl.parse(xpp, baseUrl));
            } else if (ParserUtil.isStartTag(xpp, "SegmentTimeline")) {
                timeline = parseSegmentTimeline(xpp, elementTree);
            } else if (ParserUtil.isTextTag(xpp)) {
                text = xpp.getText();
            } else if (ParserUtil.isStartTag(xpp)) 
            {
                elementTree.add(ElementTree.parseElementTree(xpp));
            }
        } while (!ParserUtil.isEndTag(xpp, "SegmentList"));

        // The element's own children take priority, and anything it lacks comes from the parent.
        if (parent != null) {
            initialization = initialization != null ? initialization : parent.initialization;
            timeline = timeline != null ? timeline : parent.timeline;
            segmentUrls = segmentUrls != null ? segmentUrls : parent.segmentUrlList;
        }

        return new ListSegment(xmlAttrs,
                                text,
                                elementTree,
                                timescale, 
                                presentationTimeOffset, 
                                initialization,
                                startNumber, 
                                duration, 
                                timeline, 
                                segmentUrls,
                                baseUrl);
    }
}
