/*
 * Models a SegmentBase, where a representation is one file at its base url, so every segment query
 * yields that url and a count of one. parse reads timescale, presentationTimeOffset, indexRange
 * and an Initialization child. It takes each missing value from the parent SegmentBase when one is
 * given, then walks the children up to the closing SegmentBase tag. Unrecognised children and text
 * are kept in the element tree.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** A SegmentBase: the whole representation is one file at the base url. */
class SingleSegment extends VirtuosoSegment
{
    String mediaBaseUrl;
    /**
     * The byte range of the segment index inside the file. indexLength is -1 when neither this
     * element nor its parent gives an indexRange, and indexStart is then 0.
     */
    final long indexStart;
    final long indexLength;

    SingleSegment(String xmlAttributes, String text, List<ElementTree> elementTree, long timescale, long timeOffset,
                  VirtuosoInitialization initialization, String baseUrl, long indexStart, long indexLength)
    {
        super("SegmentBase", xmlAttributes, text, elementTree, timescale, timeOffset, initialization);
        this.mediaBaseUrl = baseUrl;
        this.indexStart = indexStart;
        this.indexLength = indexLength;
    }

    @Override
    public boolean isSingle()
    {
        return true;
    }

    @Override
    public String baseUrl()
    {
        return mediaBaseUrl;
    }

    @Override
    public int getNumSegments(long periodDuration)
    {
        return 1;
    }

    @Override
    public String getSegmentUrl(int sequenceNumber)
    {
        // The sequence number is ignored because every number maps to the one file.
        return mediaBaseUrl;
    }

    @Override
    public List<String> segmentUrls(long periodDuration)
    {
        return Collections.singletonList(mediaBaseUrl);
    }

    /**
     * Parses a SegmentBase element, taking what it leaves out from parent.
     */
    static VirtuosoSegment parse(XmlPullParser xpp, String baseUrl, SingleSegment parent)
            throws XmlPullParserException, IOException
    {
        String xmlAttrs = parseAttributes(xpp);
        long timescale = ParserUtil.parseLong(xpp, "timescale", parent != null ? parent.timescale : 1);
        long timeOffset = ParserUtil.parseLong(xpp, "presentationTimeOffset", parent != null ? parent.timeOffset : 0);
        // Without a parent, and with no indexRange, the index start stays 0 and the length stays
        // -1.
        long indexStart = parent != null ? parent.indexStart : 0;
        long indexLength = parent != null ? parent.indexLength : -1;
        String indexRange = xpp.getAttributeValue(null, "indexRange");
        if (indexRange != null)
        {
            // indexRange is "first-last" with both ends inclusive, so "100-599" gives indexStart
            // 100 and indexLength 599 - 100 + 1 = 500. A non-numeric end throws
            // NumberFormatException, which MediaPresentationDescriptionParser.parse turns into a
            // ParserException.
            String[] range = indexRange.split("-");
            indexStart = Long.parseLong(range[0].trim());
            indexLength = Long.parseLong(range[1].trim()) - indexStart + 1;
        }

        // The parent's Initialization is used unless this element has its own.
        VirtuosoInitialization initialization = parent != null ? parent.initialization : null;
        String text = null;
        List<ElementTree> elementTree = new ArrayList<ElementTree>();
        // The parser sits on the SegmentBase start tag, so next() runs before each check, and the
        // loop ends on the SegmentBase end tag.
        do
        {
            xpp.next();
            if (ParserUtil.isStartTag(xpp, "Initialization"))
                initialization = VirtuosoInitialization.parse(xpp, baseUrl);
            else if (ParserUtil.isTextTag(xpp))
                text = xpp.getText();
            else if (ParserUtil.isStartTag(xpp))
                elementTree.add(ElementTree.parseElementTree(xpp));
        } while (!ParserUtil.isEndTag(xpp, "SegmentBase"));

        return new SingleSegment(xmlAttrs, text, elementTree, timescale, timeOffset, initialization, baseUrl,
                indexStart, indexLength);
    }
}
