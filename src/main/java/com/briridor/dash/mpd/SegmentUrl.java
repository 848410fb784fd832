package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SegmentURL of a SegmentList. Its attributes leave out media, which the local proxy writes
 * itself; the media url is kept in {@link #media}.
 */
public class SegmentUrl extends ElementTree
{
    public final String media;
    /** The base url that media resolves against; a Representation's BaseURL may replace it. */
    String baseUrl;

    SegmentUrl(String xmlAttributes, String text, List<ElementTree> elementTree, String media, String baseUrl)
    {
        super("SegmentURL", xmlAttributes, text, elementTree);
        this.media = media;
        this.baseUrl = baseUrl;
    }

    /** The absolute url of the segment: media resolved against the base url, or the base url alone. */
    public String url()
    {
        return resolveUrl(baseUrl, media);
    }

    @Override
    public String toXmlString(int indent)
    {
        return toXmlString(indent, attributes + attribute("media", media));
    }

    static SegmentUrl parse(XmlPullParser xpp, String baseUrl) throws XmlPullParserException, IOException
    {
        String media = ParserUtil.parseString(xpp, "media", null);
        String attrs = parseAttributes(xpp, "media");
        ElementTree element = parseElementTree(xpp);
        return new SegmentUrl(attrs, element.text, new ArrayList<ElementTree>(element.children), media, baseUrl);
    }
}
