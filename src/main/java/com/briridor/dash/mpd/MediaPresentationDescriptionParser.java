package com.briridor.dash.mpd;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads an MPD document into a {@link VirtuosoMediaPresentationDescription}.
 */
public class MediaPresentationDescriptionParser
{
    /**
     * @param connectionUrl the url the manifest was fetched from; relative urls resolve against it
     * @throws ParserException if the document is not a well formed MPD
     * @throws IOException if the stream can't be read
     */
    public VirtuosoMediaPresentationDescription parse(String connectionUrl, InputStream inputStream) throws IOException
    {
        try
        {
            // Not namespace aware, so prefixed names such as cenc:pssh and the xmlns attributes
            // are kept as written.
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(inputStream, null);
            if (xpp.nextTag() != XmlPullParser.START_TAG || !VirtuosoMediaPresentationDescription.MPD_TAG.equals(xpp.getName()))
                throw new ParserException("inputStream does not contain a valid media presentation description");
            return VirtuosoMediaPresentationDescription.parse(xpp, connectionUrl);
        }
        catch (XmlPullParserException | NumberFormatException e)
        {
            throw new ParserException(e);
        }
    }
}
