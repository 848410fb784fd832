/*
 * Builds the SegmentURL entry of a segment list. parse reads the media attribute, keeps the
 * element's other contents apart from it, and pairs it with the base url that url() resolves
 * against.
 */
package com.briridor.dash.mpd;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SegmentURL of a SegmentList; {@link #url()} is its media url.
 */
public class SegmentUrl extends UrlElement
{
    private SegmentUrl(ElementTree element, String media, String baseUrl)
    {
        super("media", element, media, baseUrl);
    }

    static SegmentUrl parse(XmlPullParser xpp, String baseUrl) throws XmlPullParserException, IOException
    {
        String media = xpp.getAttributeValue(null, "media");
        return new SegmentUrl(parseElementTree(xpp, "media"), media, baseUrl);
    }
}
