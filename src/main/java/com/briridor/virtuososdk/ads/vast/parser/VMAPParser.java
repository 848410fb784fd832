/*
 * Reads VMAP XML from a Reader with a pull parser and builds a VMAP object. The top loop
 * dispatches on VMAP, AdBreak and VAST start tags. parseAdBreak consumes the events of one AdBreak
 * into currentAdBreak, and validateAdBreak decides whether it is kept. When the XML is read, each
 * kept break that names an ad tag URI has its VAST fetched over HTTP and parsed. The parser, the
 * result, the current break and the last text are held in fields shared across these methods. XML
 * errors become VastParserException code 3, and IO errors become code 2.
 */
package com.briridor.virtuososdk.ads.vast.parser;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VMAPParser extends BaseAdParser
{
	private VMAP vmap;
	private VMAP.AdBreak currentAdBreak;
	private String currentText = null;
	
	/**
	 * One VastParser serves a VAST root, inline VASTAdData, and documents fetched by URI.
	 */
	private VastParser vastParser = new VastParser();

	public VMAPParser()
	{
		
	}
	
	/**
	 * Parse state lives in instance fields, so one instance can handle only one parse at a time;
	 * each call starts a fresh VMAP.
	 */
	public VMAP parse(Reader inputReader) throws VastParserException
	{
		vmap = new VMAP();
		
		try
		{
			XmlPullParserFactory xmlPullFactory = null;
			xmlPullFactory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName returns the local name, so a prefixed tag such as
			// vmap:AdBreak still matches "AdBreak".
			xmlPullFactory.setNamespaceAware(true);
			xmlParser = xmlPullFactory.newPullParser();
			xmlParser.setInput(inputReader);

			int event = xmlParser.getEventType();
			boolean vmapClosed = false;
			int vmapDepth = 0;
			while (event != XmlPullParser.END_DOCUMENT && !vmapClosed)
			{
				String name = xmlParser.getName();
				switch (event)
				{
					case XmlPullParser.START_TAG:
						if ("AdBreak".equalsIgnoreCase(name))
						{
							// The missing root is only logged; the break is still parsed.
							if (vmapDepth < 1)
							{
								CnCLogger.Log.w("VMAP Document missed root tag");
							}
							// Returns with the parser on the AdBreak end tag, so the next() below
							// moves past that break.
							parseAdBreak();
						}
						else if ("VAST".equalsIgnoreCase(name))
						{
							// A single VAST document ends the parse
							VAST vast = vastParser.parseVAST(xmlParser);
							// A VAST root yields a VMAP with only singleVAST set and no ad breaks.
							vmap.setSingleVAST(vast);
							vmapClosed = true;
						}
						else if ("VMAP".equalsIgnoreCase(name))
						{
							// vmap root tag
							vmapDepth++;
							
							// Get the vmap version
							for (int i=0; i<xmlParser.getAttributeCount(); i++)
							{
								String attr = xmlParser.getAttributeName(i);
								if ("version".equalsIgnoreCase(attr))
								{
									vmap.version = xmlParser.getAttributeValue(i);
									break;
								}
							}
						}
						else
						{
							CnCLogger.Log.d("Unhandled start tag: " + name);
						}
						break;
					case XmlPullParser.CDSECT:
					case XmlPullParser.ENTITY_REF:
					case XmlPullParser.IGNORABLE_WHITESPACE:
						break;
					case XmlPullParser.TEXT:
						currentText = xmlParser.getText();
						break;
					case XmlPullParser.END_TAG:
						if ("VMAP".equalsIgnoreCase(name))
						{
							vmapClosed = true;
						}
						break;
					default:
						break;
				}
				event = xmlParser.next();
			}
			
			// Go through attached VAST tags and retrieve any referenced by an ad tag URI
			for (VMAP.AdBreak aBreak : vmap.adBreaks)
			{
				// normaliseUrl stores null for a malformed URI, so such a break is skipped here.
				if (aBreak.adSource.adTagUri != null)
				{
					URL url = new URL(aBreak.adSource.adTagUri);
					aBreak.adSource.VASTAdData = fetchVast(url);
				}
			}
		}
		catch (XmlPullParserException e)
		{
			// Code 3 reports the parser's line and column, and code 2 covers IO failures,
			// including failed fetches.
			throw new VastParserException("Line " 
					+ e.getLineNumber() + " column " + e.getColumnNumber(), 
					3, e);
		}
		catch (IOException e)
		{
			throw new VastParserException("IO Error", 2, e);
		}
		
		return vmap;
	}
	
	/**
	 * Precondition: the parser is on an AdBreak start tag, because the attribute loop reads that
	 * tag.
	 */
	private void parseAdBreak() throws XmlPullParserException, IOException
	{
		currentAdBreak = new VMAP.AdBreak();
		
		// AdBreak attributes
		for (int i=0; i<xmlParser.getAttributeCount(); i++)
		{
			String attr = xmlParser.getAttributeName(i);
			if ("timeOffset".equalsIgnoreCase(attr))
			{
				currentAdBreak.timeOffset = xmlParser.getAttributeValue(i);
			}
			else if ("breakType".equalsIgnoreCase(attr))
			{
				currentAdBreak.breakType = xmlParser.getAttributeValue(i);
			}
			else if ("breakId".equalsIgnoreCase(attr))
			{
				currentAdBreak.breakId = xmlParser.getAttributeValue(i);
			}
			else if ("repeatAfter".equalsIgnoreCase(attr))
			{
				currentAdBreak.repeatAfter = xmlParser.getAttributeValue(i);
			}
		}
		
		// Iterate through the creative tags
		xmlParser.next();
		int event = xmlParser.getEventType();
		boolean adBreakClosed = false;
		VMAP.TrackingEvent trackingTag = null;
		// Despite its name, this counts nesting depth for every child element. For example,
		// <AdSource><AdTagURI>u</AdTagURI></AdSource> gives 1, 2, 1, 0, and an end tag that takes
		// it below zero stops the loop.
		int extensionsTagCount = 0;
		boolean inExtensions = false;
		while (event != XmlPullParser.END_DOCUMENT && !adBreakClosed)
		{
			String name = xmlParser.getName();
			switch (event)
			{
				case XmlPullParser.START_TAG:
					CnCLogger.Log.d("AdBreak Start tag " + name);
					extensionsTagCount++;
					if ("Extensions".equalsIgnoreCase(name))
					{
						inExtensions = true;
						CnCLogger.Log.w("Extensions not currently supported");
					}
					else if (inExtensions)
					{
						CnCLogger.Log.d("Ignoring " + name);
					}
					else if ("VASTAdData".equalsIgnoreCase(name))
					{
						// parseVAST gets the parser one event after the VASTAdData start tag,
						// where the VAST start tag is expected.
						xmlParser.next();	// Advance to the VAST tag element inside the VASTAdData
						currentAdBreak.adSource.VASTAdData = vastParser.parseVAST(xmlParser);
					}
					else if ("Tracking".equalsIgnoreCase(name))
					{
						if (trackingTag != null)
						{
							CnCLogger.Log.w("Overwriting another tracking tag");
						}
						trackingTag = new VMAP.TrackingEvent();
						// For an unprefixed attribute the namespace is "", and the result is null
						// when the event attribute is absent.
						trackingTag.name = xmlParser.getAttributeValue("", "event");
					}
					else if ("AdSource".equalsIgnoreCase(name))
					{
						// AdSource attributes
						for (int i=0; i<xmlParser.getAttributeCount(); i++)
						{
							String attr = xmlParser.getAttributeName(i);
							if ("id".equalsIgnoreCase(attr))
							{
								currentAdBreak.adSource.id = xmlParser.getAttributeValue(i);
							}
							else if ("allowMultipleAds".equalsIgnoreCase(attr))
							{
								currentAdBreak.adSource.allowMultipleAds = parseBoolean(xmlParser.getAttributeValue(i));
							}
							else if ("followRedirects".equalsIgnoreCase(attr))
							{
								currentAdBreak.adSource.followRedirects = parseBoolean(xmlParser.getAttributeValue(i));
							}
						}
					}
					else if ("TrackingEvents".equalsIgnoreCase(name))
					{
						// nothing to do
					}
					else if ("CustomAdData".equalsIgnoreCase(name))
					{
						// Only a flag is kept; the contents of the element pass through the loop
						// as unhandled tags.
						currentAdBreak.adSource.customAdData = true;
					}
					else if ("AdTagURI".equalsIgnoreCase(name))
					{
						// nothing to do
					}
					else
					{
						CnCLogger.Log.d("Unhandled creative start tag: " + name);
					}
					break;
				case XmlPullParser.CDSECT:
				case XmlPullParser.ENTITY_REF:
				case XmlPullParser.IGNORABLE_WHITESPACE:
					break;
				case XmlPullParser.TEXT:
					// Holds the most recent text event, which the Tracking and AdTagURI end tags
					// read as their URI.
					currentText = xmlParser.getText();
					break;
				case XmlPullParser.END_TAG:
					if ("AdBreak".equalsIgnoreCase(name))
					{
						adBreakClosed = true;
					}
					else if ("Extensions".equalsIgnoreCase(name))
					{
						inExtensions = false;
					}
					else if (inExtensions)
					{
						// nothing to do
					}
					else if ("Tracking".equalsIgnoreCase(name))
					{
						if (trackingTag != null)
						{
							// A malformed URI becomes null, but the event is still added.
							trackingTag.uri = normaliseUrl(currentText);
							currentAdBreak.trackingEvents.add(trackingTag);
							trackingTag = null;
						}
						else
						{
							CnCLogger.Log.d("Closing tracking element with no open tracking object");
						}
					}
					else if ("VASTAdData".equalsIgnoreCase(name))
					{
						if (currentAdBreak.adSource.VASTAdData == null)
						{
							CnCLogger.Log.w("Inline vast data missing");
						}
					}
					else if ("AdTagURI".equalsIgnoreCase(name))
					{
						currentAdBreak.adSource.adTagUri = normaliseUrl(currentText);
					}
					else
					{
						// nothing to do
					}
					
					extensionsTagCount--;
					if (extensionsTagCount < 0)
					{
						CnCLogger.Log.d("Missed AdBreak close");
						adBreakClosed = true;
					}
					break;
				default:
					break;
			}
			
			event = xmlParser.next();
		}
		
		// A break that fails validation is dropped, with only a log entry.
		if (validateAdBreak())
		{
			vmap.adBreaks.add(currentAdBreak);
		}
	}
	
	/**
	 * Needs an ad tag URI, inline VAST data or a custom data flag, and then both timeOffset and
	 * breakType; for example, a break with an AdTagURI but no timeOffset is rejected.
	 */
	private boolean validateAdBreak()
	{
		// Check there is a creative
		if (currentAdBreak.adSource.adTagUri == null &&
			currentAdBreak.adSource.VASTAdData == null &&
			currentAdBreak.adSource.customAdData == false)
		{
			CnCLogger.Log.i("VMAP AdBreak failed validation: no ad source");
			return false;
		}
		else if (currentAdBreak.timeOffset == null ||
				currentAdBreak.breakType == null)
		{
			CnCLogger.Log.i("VMAP AdBreak failed validation: missing required attributes");
			return false;
		}
		
		return true;
	}

	
	/**
	 * An IOException from opening or reading the connection becomes code 2, and a
	 * VastParserException from parse passes through unchanged.
	 */
	private com.briridor.virtuososdk.ads.vast.parser.VAST fetchVast(URL vastUrl) throws VastParserException
	{
		try
		{
			// The fetched document is parsed by the same VastParser instance, and the connection
			// is closed once parsing ends.
			HttpURLConnection connection = CommonUtil.Parser.getConnection(vastUrl);
			Reader reader = null;
			try
			{
				reader = new InputStreamReader(connection.getInputStream());
				return vastParser.parse(reader);
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
						CnCLogger.Log.d("Failed to close VAST reader");
					}
				}
				// Runs even when parsing throws, after the reader has been closed.
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			throw new VastParserException("IO Error", 2, e);
		}
	}

}
