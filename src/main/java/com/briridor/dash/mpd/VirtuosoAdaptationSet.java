/*
 * Parses an AdaptationSet into its representations, its media type and the segment information it
 * declares itself. parse walks the children in document order. The first BaseURL changes the base
 * url handed to later children, and segment elements replace the inherited segment information.
 * Each Representation is parsed with the base url, mime type, language and segment information
 * current at that point. Other children and text are kept in the element tree.
 */
package com.briridor.dash.mpd;

import android.text.TextUtils;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An AdaptationSet of an MPD period: its representations and the kind of media they carry.
 */
public class VirtuosoAdaptationSet extends ElementTree
{
    /** Segment file types: 2 video, 3 audio, 5 text, 0 anything else. */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_TEXT = 5;
    @SuppressWarnings("WeakerAccess")
    public static final String MPD_TAG = "AdaptationSet";

    public final int type;
    public final String language;
    public final List<VirtuosoRepresentation> representations;
    /**
     * Holds only a segment element of this set itself. It is null when the set inherits the
     * period's, so writing the set does not repeat the period's.
     */
    public final VirtuosoSegment vsegment;

    VirtuosoAdaptationSet(String xmlAttributes, String text, int type, String language,
                          List<ElementTree> elementTree, List<VirtuosoRepresentation> representations,
                          VirtuosoSegment vsegment)
    {
        super(MPD_TAG, xmlAttributes, text, elementTree);
        this.type = type;
        this.language = language;
        this.representations = representations;
        this.vsegment = vsegment;
    }

    @Override
    protected String childrenToXml(int indent)
    {
        // Writes the set's own segment element ahead of the representations.
        StringBuilder buffer = new StringBuilder();
        if (vsegment != null)
            buffer.append(vsegment.toXmlString(indent));
        for (VirtuosoRepresentation representation : representations)
            buffer.append(representation.toXmlString(indent));
        return buffer.toString();
    }

    /** The type named by a contentType ("video") or a mime type ("audio/mp4"), or TYPE_UNKNOWN. */
    static int typeOf(String contentType, String codecs)
    {
        // A null or empty contentType falls through to the codecs test.
        if (!TextUtils.isEmpty(contentType))
        {
            // Only the part before the first slash counts, so "video" and "video/mp4" both give
            // TYPE_VIDEO. "application/ttml+xml" is caught by the prefix test instead.
            String kind = contentType.split("/")[0];
            if ("video".equals(kind))
                return TYPE_VIDEO;
            if ("audio".equals(kind))
                return TYPE_AUDIO;
            if ("text".equals(kind) || contentType.startsWith("application/ttml"))
                return TYPE_TEXT;
        }
        // Text codecs such as "stpp.ttml.im1t" or "wvtt" mark text even when no content type names
        // it.
        if (codecs != null && (codecs.startsWith("stpp") || codecs.startsWith("wvtt")))
            return TYPE_TEXT;
        return TYPE_UNKNOWN;
    }

    /**
     * Parses an AdaptationSet. Its kind comes from contentType, else its mimeType, else its first
     * representation's.
     *
     * @param periodSegment the period's segment information, which the set's own refines
     */
    public static VirtuosoAdaptationSet parse(XmlPullParser xpp, String baseUrl, VirtuosoSegment periodSegment)
            throws XmlPullParserException, IOException
    {
        String xmlAttributes = parseAttributes(xpp);
        String mimeType = xpp.getAttributeValue(null, "mimeType");
        String language = xpp.getAttributeValue(null, "lang");
        // contentType alone is tried first, with no codecs. The mimeType together with codecs is
        // tried only when that gives nothing.
        int type = typeOf(xpp.getAttributeValue(null, "contentType"), null);
        if (type == TYPE_UNKNOWN)
            type = typeOf(mimeType, xpp.getAttributeValue(null, "codecs"));

        List<ElementTree> elementTree = new ArrayList<ElementTree>();
        List<VirtuosoRepresentation> representations = new ArrayList<VirtuosoRepresentation>();
        VirtuosoSegment segment = periodSegment;
        String documentBaseUrl = baseUrl;
        // Only the first BaseURL is resolved against the inherited base and becomes the base for
        // later children. Any further BaseURL is kept as a plain element.
        boolean haveAddedBaseUrl = false;
        String text = null;
        do
        {
            xpp.next();
            if (ParserUtil.isStartTag(xpp, "BaseURL"))
            {
                if (!haveAddedBaseUrl)
                {
                    documentBaseUrl = parseBaseUrl(xpp, documentBaseUrl, elementTree);
                    haveAddedBaseUrl = true;
                }
                else
                    elementTree.add(ElementTree.parseElementTree(xpp));
            }
            else if (ParserUtil.isStartTag(xpp, "Representation"))
            {
                // A representation sees only the base url and the segment information parsed
                // before it.
                VirtuosoRepresentation representation = VirtuosoRepresentation.parse(xpp, documentBaseUrl, mimeType, language, segment);
                // Representations are checked in order until one yields a known type, after which
                // the type stays fixed.
                if (type == TYPE_UNKNOWN)
                    type = typeOf(representation.mimeType, representation.codec);
                representations.add(representation);
            }
            else if (ParserUtil.isStartTag(xpp, "SegmentBase"))
                segment = SingleSegment.parse(xpp, documentBaseUrl, (SingleSegment) periodSegment);
            else if (ParserUtil.isStartTag(xpp, "SegmentList"))
                segment = ListSegment.parse(xpp, documentBaseUrl, (ListSegment) periodSegment);
            else if (ParserUtil.isStartTag(xpp, "SegmentTemplate"))
                segment = TemplateSegment.parse(xpp, documentBaseUrl, (TemplateSegment) periodSegment);
            else if (ParserUtil.isTextTag(xpp))
                text = xpp.getText();
            else if (ParserUtil.isStartTag(xpp))
                elementTree.add(ElementTree.parseElementTree(xpp));
        } while (!ParserUtil.isEndTag(xpp, MPD_TAG));

        // Comparing with the period's segment tells whether the set declared its own. An unchanged
        // reference stores null.
        return new VirtuosoAdaptationSet(xmlAttributes, text, type, language, elementTree,
                representations, segment == periodSegment ? null : segment);
    }
}
