/*
 * Parses a Representation element into its bandwidth, MIME type, language, id, codecs, base URL
 * and addressing segment. MIME type and language fall back to the enclosing adaptation set's
 * values. A nested SegmentBase, SegmentList or SegmentTemplate is parsed with the inherited
 * segment as its parent. With none present, the inherited segment is reused and given the
 * representation's base URL, or a default SingleSegment is built. Only the first BaseURL changes
 * the URL; later ones and unrecognised children are kept as raw elements.
 */
package com.briridor.dash.mpd;

import com.briridor.exoplayer.com.google.android.exoplayer.util.ParserUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VirtuosoRepresentation extends ElementTree
{

	public final String language;
	public final String mimeType;
	/**
	 * Compared with the requested audio or video bitrate when the presentation's convert reduces
	 * an adaptation set to one representation.
	 */
	public final int    bandwidth;
	public final String      identifier;
	/**
	 * Raw codecs attribute, null when absent; convert matches the requested audio codecs against
	 * it with contains.
	 */
	public final String codec;
	public final String baseUrl;
	/**
	 * parse always supplies a non-null segment: one parsed here, the inherited one, or a default.
	 */
	public final VirtuosoSegment vsegment;
    @SuppressWarnings("WeakerAccess")
	public static final String MPD_TAG = "Representation";

    @Override
    protected String childrenToXml(int indent)
    {
        StringBuffer buffer = new StringBuffer();
        if (vsegment != null)
        {
            buffer.append(vsegment.toXmlString(indent));
        }
        return buffer.toString();
    }


    /* package */ VirtuosoRepresentation(String xmlAttributes,
            String text,
            String baseUrl,
            String mimeType,
            String language,
            int bandwidth,
            List<ElementTree> elementTree,
            VirtuosoSegment vsegment,
            String identifier, String codec)
	{
		super(MPD_TAG, xmlAttributes, text, elementTree);
		this.baseUrl = baseUrl;
		this.mimeType = mimeType;
		this.language = language;
		this.bandwidth = bandwidth;
        this.vsegment = vsegment;
        this.identifier = identifier;
        this.codec = codec;
	}

	/**
	 * Parses a Representation node.
	 *
	 * @param xpp The parser from which to read.
	 * @param baseUrl The base url of the period.
	 * @param defaultMimeType The mimeType of the parent {@link VirtuosoAdaptationSet}.
	 * @param defaultLanguage The language of the parent {@link VirtuosoAdaptationSet}.
	 * @param segment Default segment base
	 * @return An instance of {@link VirtuosoRepresentation}.
	 * @throws XmlPullParserException If an error occurs parsing the element.
	 * @throws IOException If an error occurs reading the element.
	 */
    public static VirtuosoRepresentation parse(
			XmlPullParser xpp,
			String baseUrl,
			String defaultMimeType,
			String defaultLanguage,
			VirtuosoSegment segment)
	   throws XmlPullParserException, IOException 
    {
		String xmlAttrs = parseAttributes(xpp);
		int bandwidth = ParserUtil.parseInt(xpp, "bandwidth");
		String mimeType    = ParserUtil.parseString(xpp, "mimeType", defaultMimeType);
		String language    = ParserUtil.parseString(xpp, "lang", defaultLanguage);
		// Read straight from the parser, so a missing attribute gives null rather than a default.
		String identifier  = xpp.getAttributeValue(null, "id");	
		String codec = xpp.getAttributeValue(null, "codecs");
        String text = null;
        List<ElementTree> elementTree = new ArrayList<ElementTree>();
        String documentBaseUrl = baseUrl;
        VirtuosoSegment parsedSegment = null;
        boolean haveAddedBaseUrl = false;
		do
        {
			 xpp.next();
			 if (ParserUtil.isStartTag(xpp, "BaseURL"))
			 {
				 // Only the first BaseURL resolves against the inherited URL; any later one is
				 // stored verbatim.
				 if (!haveAddedBaseUrl)
				 {
					 documentBaseUrl = parseBaseUrl(xpp, documentBaseUrl, elementTree);
				     haveAddedBaseUrl = true;
				 }
				 else
					 elementTree.add(ElementTree.parseElementTree(xpp));
			 }
			 else if (ParserUtil.isStartTag(xpp, "SegmentBase")) 
             {
				 // The casts require the inherited segment to be null or of the matching kind; a
				 // different kind throws ClassCastException.
				 parsedSegment = SingleSegment.parse(xpp, documentBaseUrl, (SingleSegment) segment);
             } 
			 else if (ParserUtil.isStartTag(xpp, "SegmentList")) 
             {
                 parsedSegment = ListSegment.parse(xpp, documentBaseUrl, (ListSegment) segment);
             } 
			 else if (ParserUtil.isStartTag(xpp, "SegmentTemplate")) 
             {
				 parsedSegment = TemplateSegment.parse(xpp, documentBaseUrl, (TemplateSegment) segment);
             } 
			 else if (ParserUtil.isTextTag(xpp)) 
             {
                 text = xpp.getText();
             } 
			 else if (ParserUtil.isStartTag(xpp)) 
             {
                 elementTree.add(ElementTree.parseElementTree(xpp));
             }
        } while (!ParserUtil.isEndTag(xpp, MPD_TAG));
		
		// No nested segment element, so the inherited segment is used; if there is none, a default
		// SingleSegment with timescale 1 and the resolved base URL is created.
		if ( parsedSegment == null )
		{
			if ( segment != null )
			{
				// The inherited object is updated in place rather than copied.
				if ( segment instanceof SingleSegment)
				{
					if (haveAddedBaseUrl)
					{
						CnCLogger.Log.d("updating baseurl for segment");
                        ((SingleSegment) segment).mediaBaseUrl = documentBaseUrl;
					}
				}
				else if ( segment instanceof ListSegment )
				{
					if (haveAddedBaseUrl)
					{
						CnCLogger.Log.d("updating baseurl for segment lists");
						// Read without a null check, so an inherited list here must carry segment
						// URLs.
						int numSegs = ((ListSegment) segment).segmentUrlList.size();
						((ListSegment) segment).mediaBaseUrl = documentBaseUrl;
						// also update each segment url in the list
						for(int i=0; i<numSegs; i++)
						{
							((ListSegment) segment).segmentUrlList.get(i).baseUrl = documentBaseUrl;
						}
					}
				}
				else
				{
					// Any other kind is cast to TemplateSegment and always receives
					// documentBaseUrl, which equals the inherited URL when there was no BaseURL
					// child.
					CnCLogger.Log.e("Segment is not a Single Segment or Segment List");
                    ((TemplateSegment)segment).mediaBaseUrl = documentBaseUrl;
				}
				parsedSegment = segment;
			}
			else
			{
				// create a simple default segment
				parsedSegment = new SingleSegment(null, null, null, 1L, 0L, null, documentBaseUrl, 0L, -1L);
			}
		}
		
		return new VirtuosoRepresentation(xmlAttrs,
				                  text,
				                  documentBaseUrl,
                                  mimeType,
                                  language,
                                  bandwidth,
                                  elementTree,
                                  parsedSegment,
                                  identifier,
                                  codec);
	}
}
