package com.briridor.virtuososdk.ads.vast;

import android.database.Cursor;
import android.text.TextUtils;

import com.briridor.virtuososdk.ads.VirtuosoAdScheduling;
import com.briridor.virtuososdk.ads.vast.parser.VMAP;
import com.briridor.virtuososdk.client.ads.IVideoAd;
import com.briridor.virtuososdk.client.ads.IVideoAdPackage;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds the ads for one asset, built from database rows, and renders them once as a VAST or VMAP
 * document that is cached for later calls.
 */
public class VirtuosoVideoAdPackage implements IVideoAdPackage
{
	private int assetId;
	private ArrayList<VirtuosoVideoAd> videoAds;
	private String cachedXml = null;
	
	public VirtuosoVideoAdPackage(int assetId, Cursor cursor)
	{
		this.assetId = assetId;
		videoAds = new ArrayList<VirtuosoVideoAd>();
		
		// Each cursor row becomes one ad, in cursor order. An empty cursor gives an empty list.
		// The cursor is left past its last row and is not closed here.
		boolean cursorValid = cursor.moveToFirst();
		while (cursorValid)
		{
			videoAds.add(new VirtuosoVideoAd(cursor));
			cursorValid = cursor.moveToNext();
		}
	}
	
	@Override
	public int getAssetId()
	{
		return assetId;
	}
	
	@Override
	public String getInlineAdResponse()
	{
		// Only a successful build is cached. After a parser or transformer error cachedXml stays
		// null, so null is returned and the next call tries again.
		if (cachedXml == null)
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder bld;
			try
			{
				bld = dbf.newDocumentBuilder();
				Document doc = bld.newDocument();
				
				doc.setXmlStandalone(true);
				
				// Only the first ad's time offset decides the format. With zero ads the VAST
				// branch runs and yields an empty VAST root; the size check also keeps get(0) from
				// running on an empty list.
				if ((videoAds.size() <= 1) || // either a single ad so will go at the root
					(TextUtils.isEmpty(videoAds.get(0).getAdScheduling().getTimeOffset())) ) // ... or multiple ads aren't mid-roll
				{
					appendVastXml(doc, null, videoAds);
				}
				else
				{
					// mid-roll ads
					buildVmapXml(doc, videoAds);
				}

				// Output the XML
				// set up a transformer
				DOMSource domSource = new DOMSource(doc);
				StringWriter sw = new StringWriter();
				StreamResult result = new StreamResult(sw);
				Transformer transformer = TransformerFactory.newInstance().newTransformer();

				// generate string from xml tree
				transformer.transform(domSource, result);

				cachedXml = sw.toString();
			}
			catch (ParserConfigurationException e)
			{
			}
			catch (TransformerException e)
			{
			}
		}

		return cachedXml;
	}

	private void buildVmapXml(Document doc, List<VirtuosoVideoAd> ads)
	{
		// Create VMAP root
		String vmapNs = "vmap";
		String vmap = vmapNs + ":";
		Element vmapElem = doc.createElement(vmap + "VMAP");
		
		vmapElem.setAttribute("xmlns:" + vmapNs, "http://www.iab.net/videosuite/vmap");
		vmapElem.setAttribute("version", "1.0");

		// Only consecutive ads whose breakIds match, ignoring case, and are both non-null share a
		// break; i jumps to the last one merged. For breakIds A, a, B, A this gives breaks [A, a],
		// [B], [A]. A null breakId always gets a break of its own.
		for (int i=0; i<ads.size(); i++)
		{
			// (i) Add every following Ad that shares the same non-null breakId to this AdBreak
			List<VirtuosoVideoAd> adsByBreakId = new ArrayList<VirtuosoVideoAd>();
			VirtuosoVideoAd ad =  ads.get(i);
			
			adsByBreakId.add(ad);
			String breakId = ad.getAdScheduling().getBreakId();
			if (ads.size() > (i+1))
			{
				// check if any other ad shares the same break id
				for (int j=i+1; j<ads.size(); j++)
				{
					VirtuosoVideoAd nextAd = ads.get(j);
					String nextBreakId = nextAd.getAdScheduling().getBreakId();
					if (breakId != null && nextBreakId != null)
					{
						if (nextBreakId.equalsIgnoreCase(breakId))
						{
							adsByBreakId.add(nextAd);
							i = j;
						}
						else
						{
							break;
						}
					}
					else
					{
						break;
					}
				}
			}
			
			// (ii) Iterate this list of ads to populate the list of VASTAdDatas
			// (iii) Create an AdBreak to house the VASTAdData set
			// This ad and the ads in the list share a breakId
			VirtuosoAdScheduling scheduling = ad.getAdScheduling();
			Element adBreakElement = doc.createElement(vmap + "AdBreak");
			// timeOffset
			String timeOffset = scheduling.getTimeOffset();
			if (TextUtils.isEmpty(timeOffset))
			{
				timeOffset = "start";
			}
			adBreakElement.setAttribute("timeOffset", timeOffset);
			// breakType
			String breakType = scheduling.getBreakType();
			if (TextUtils.isEmpty(breakType))
			{
				breakType = "linear";
			}
			adBreakElement.setAttribute("breakType", breakType);
			if (!TextUtils.isEmpty(scheduling.getBreakId()))
			{
				adBreakElement.setAttribute("breakId", scheduling.getBreakId());
			}
			if (!TextUtils.isEmpty(scheduling.getRepeatAfter()))
			{
				adBreakElement.setAttribute("repeatAfter", scheduling.getRepeatAfter());
			}

			// Create AdSource element
			Element adSourceElement = doc.createElement(vmap + "AdSource");
			// id
			if (!TextUtils.isEmpty(scheduling.getAdSourceId()))
			{
				adSourceElement.setAttribute("id", scheduling.getAdSourceId());
			}
			// allowMultipleAds
			String allowMultiple = "false";
			if (scheduling.isAllowMultiple())
			{
				allowMultiple = "true";
			}
			adSourceElement.setAttribute("allowMultipleAds", allowMultiple);
			// followRedirects
			String followRedirect = "false";
			if (scheduling.isFollowRedirects())
			{
				followRedirect = "true";
			}
			adSourceElement.setAttribute("followRedirects", followRedirect);
		
			// create VASTAdData element
			Element vastElem = doc.createElement(vmap + "VASTAdData");
			
			// populate with vast data structure
			appendVastXml(doc, vastElem, adsByBreakId);
			adSourceElement.appendChild(vastElem);

			// Add the ad source element to the AdBreak
			adBreakElement.appendChild(adSourceElement);

			//  Create the TrackingEvents element
			String vmapTracking = scheduling.getVmapTracking();
			// vmapTracking holds the JSON written by VMAP.AdBreak.serialiseTracking, so the two
			// formats must stay in step.
			if (!TextUtils.isEmpty(vmapTracking))
			{
				// Add a VMAP tracking 
				Element tracking = doc.createElement(vmap+"TrackingEvents");
				VMAP.AdBreak adBreak = new VMAP.AdBreak();
				adBreak.deserialiseTracking(vmapTracking);
				for (VMAP.TrackingEvent event : adBreak.trackingEvents)
				{
					Element adTracking = doc.createElement(vmap+"Tracking");
					adTracking.appendChild(doc.createTextNode(event.uri));
					adTracking.setAttribute("event", event.name);
					tracking.appendChild(adTracking);
				}
				
				adBreakElement.appendChild(tracking);
			}

			// Add the ad break element to the VMAP
			vmapElem.appendChild(adBreakElement);
		}
		
		// Add all of the AdBreaks to the VMAP
		doc.appendChild(vmapElem);
	}
	
	private void appendVastXml(Document doc, Element adSource, List<VirtuosoVideoAd> ads)
	{
		// Create root element
		Element vastElem = doc.createElement("VAST");

		// The schema attributes go only on a root-level VAST, not on one nested inside VASTAdData.
		if (adSource == null)
		{
			vastElem.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			vastElem.setAttribute("xsi:noNamespaceSchemaLocation", "vast.xsd");
		}

		// Version
		vastElem.setAttribute("version", "3.0");
		// Append all ads
		for (VirtuosoVideoAd ad : ads)
		{
			ad.generateVastXML(doc, vastElem);
		}
		if (adSource != null)
		{
			adSource.appendChild(vastElem);
		}
		else
		{
			// Add the <VAST> element to the document
			doc.appendChild(vastElem);
		}
	}
	
	@Override
	public ArrayList<IVideoAd> getAds()
	{
		// A new list is returned, so callers can change it without touching this package's list;
		// the ad objects themselves are shared.
		ArrayList<IVideoAd> ads = new ArrayList<IVideoAd>();
		ads.addAll(videoAds);
		return ads;
	}

}
