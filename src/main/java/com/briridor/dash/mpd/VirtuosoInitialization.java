package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Initialization element of a segment. Its attributes leave out sourceURL, which the local
 * proxy writes itself; the remote one is kept in {@link #sourceUrl()}.
 */
public class VirtuosoInitialization extends ElementTree
{
    private final String sourceUrl;
    private final String baseUrl;

    VirtuosoInitialization(String xmlAttributes, String text, List<ElementTree> elementTree, String sourceUrl, String baseUrl)
    {
        super("Initialization", xmlAttributes, text, elementTree);
        this.sourceUrl = sourceUrl;
        this.baseUrl = baseUrl;
    }

    /** The sourceURL attribute as written, or null. */
    public String sourceUrl()
    {
        return sourceUrl;
    }

    /** The absolute url of the initialization data: sourceURL resolved, or the base url. */
    public String url()
    {
        return resolveUrl(baseUrl, sourceUrl);
    }

    @Override
    public String toXmlString(int indent)
    {
        return toXmlString(indent, attributes + attribute("sourceURL", sourceUrl));
    }

    static VirtuosoInitialization parse(XmlPullParser xpp, String baseUrl) throws XmlPullParserException, IOException
    {
        String sourceUrl = ParserUtil.parseString(xpp, "sourceURL", null);
        String attrs = parseAttributes(xpp, "sourceURL");
        ElementTree element = parseElementTree(xpp);
        return new VirtuosoInitialization(attrs, element.text, new ArrayList<ElementTree>(element.children), sourceUrl, baseUrl);
    }
}
