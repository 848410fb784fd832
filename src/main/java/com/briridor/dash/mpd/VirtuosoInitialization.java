package com.briridor.dash.mpd;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Initialization element of a segment; {@link #url()} is its sourceURL, or the base url when
 * it has none.
 */
public class VirtuosoInitialization extends UrlElement
{
    private VirtuosoInitialization(ElementTree element, String sourceUrl, String baseUrl)
    {
        super("sourceURL", element, sourceUrl, baseUrl);
    }

    /** The sourceURL attribute as written, or null. */
    public String sourceUrl()
    {
        return urlValue;
    }

    static VirtuosoInitialization parse(XmlPullParser xpp, String baseUrl) throws XmlPullParserException, IOException
    {
        String sourceUrl = xpp.getAttributeValue(null, "sourceURL");
        return new VirtuosoInitialization(parseElementTree(xpp, "sourceURL"), sourceUrl, baseUrl);
    }
}
