package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Period class for MPD data.
 */
public class VirtuosoPeriod extends ElementTree
{
	
    /**
     * The start time of the period.
     */
    public final long                                              start;

    /**
     * The duration of the period, or -1 if the duration is unknown.
     */
    public long                                              duration;
    
    public final List<VirtuosoAdaptationSet>                          adaptationSets;
    public final VirtuosoSegment vsegment;
    public final String baseUrl;
    @SuppressWarnings("WeakerAccess")
	public static final String MPD_TAG = "Period";
	
	/* package */
    VirtuosoPeriod(String xmlAttributes, String text, String baseUrl, long start, long duration,
            List<ElementTree> elementTree, List<VirtuosoAdaptationSet> adaptationSets, VirtuosoSegment vsegment)
    {
    	super(MPD_TAG, xmlAttributes, text, elementTree);
        this.baseUrl = baseUrl;
        this.adaptationSets = adaptationSets;
        this.vsegment = vsegment;
        this.start = start;
        this.duration = duration;
	}
    
    
    @Override
    protected String childrenToXml(int indent)
    {
        StringBuffer buffer = new StringBuffer();
        if (vsegment != null)
        {
            buffer.append(vsegment.toXmlString(indent));
        }
        for (VirtuosoAdaptationSet adaptationSet : adaptationSets)
        {
            buffer.append(adaptationSet.toXmlString(indent));
        }
        return buffer.toString();
    }

    /**
     * @return The duration of the period in microseconds.
     */
    public long durationUs() {
        return duration * 1000L;
    }
    
    /**
     * Parses a period node.
     *
     * @param xpp The parser from which to read.
     * @param baseUrl The base url of the current document
     * @param defaultStart The default start time of the period.
     * @return An instance of {@link VirtuosoPeriod}.
     * @throws XmlPullParserException If an error occurs parsing the element.
     * @throws IOException If an error occurs reading the element.
     */
    public static VirtuosoPeriod parse(XmlPullParser xpp, String baseUrl, long defaultStart)
            throws XmlPullParserException, IOException {
        String xmlAttributes = parseAttributes(xpp);
        long start = ParserUtil.parseDuration(xpp, "start", defaultStart);
        long duration = ParserUtil.parseDuration(xpp, "duration", -1);
        List<ElementTree> elementTree = new ArrayList<ElementTree>();
        String text = null;
        
        List<VirtuosoAdaptationSet> adaptationSets = new ArrayList<VirtuosoAdaptationSet>();
        VirtuosoSegment segment = null;
        boolean haveAddedBaseUrl = false;
        String documentBaseUrl = baseUrl;
        
        do {
            xpp.next();
            if (ParserUtil.isStartTag(xpp, "BaseURL")) {
            	if(!haveAddedBaseUrl)
            	{
            		documentBaseUrl = parseBaseUrl(xpp, documentBaseUrl, elementTree);
                    haveAddedBaseUrl = true;
            	}
            	else
            		elementTree.add(ElementTree.parseElementTree(xpp));
                
                
            } else if (ParserUtil.isStartTag(xpp, "AdaptationSet")) {
                adaptationSets.add(VirtuosoAdaptationSet.parse(xpp, documentBaseUrl, segment));
            } 
            else if (ParserUtil.isStartTag(xpp, "SegmentBase")) {
                segment = SingleSegment.parse(xpp, documentBaseUrl, null);
            } 
            else if (ParserUtil.isStartTag(xpp, "SegmentList")) {
                segment = ListSegment.parse(xpp, documentBaseUrl, null);
            } 
            else if (ParserUtil.isStartTag(xpp, "SegmentTemplate")) {
                segment = TemplateSegment.parse(xpp, documentBaseUrl, null);
            } 
            else if (ParserUtil.isTextTag(xpp)) {
                text = xpp.getText();
            } 
            else if (ParserUtil.isStartTag(xpp)) 
            {
                elementTree.add(ElementTree.parseElementTree(xpp));
            }
        } while (!ParserUtil.isEndTag(xpp, MPD_TAG));
        return new VirtuosoPeriod(xmlAttributes, text, documentBaseUrl, start, duration, elementTree,
                adaptationSets, segment);
    }
}
