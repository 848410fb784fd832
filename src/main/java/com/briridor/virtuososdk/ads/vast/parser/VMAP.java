/*
 * Holds the result of parsing a VMAP document: its version and the ad breaks it describes, or a
 * single VAST document when the input had a VAST root instead. Each ad break carries its
 * scheduling attributes, one ad source and a list of tracking events. The tracking events can be
 * written to a JSON string and read back, so they can be stored as text and later rebuilt as VMAP
 * Tracking elements.
 */
package com.briridor.virtuososdk.ads.vast.parser;

import android.text.TextUtils;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VMAP
{
	/**
	 * Version as defined in VMAP
	 */
	public String version;
	public VAST singleVAST = null;		// When using a single VAST a Vmap is not used so this is some simple persistent storage to store it, not part of the vmap spec
	public ArrayList<AdBreak> adBreaks = new ArrayList<AdBreak>();
	
	/**
	 * Only the VAST-root branch of the parser sets this; when it is set, no ad breaks are
	 * collected.
	 */
	protected void setSingleVAST(VAST vast)
	{
		singleVAST = vast;
	}
	
	public static class TrackingEvent
	{
		public String uri;
		public String name;
	}

	public static class AdSource
	{
		public String id;
		/**
		 * These two flags stay true unless an AdSource attribute is present; parseBoolean then
		 * gives true only for "true" in any case, so "yes" or "1" gives false.
		 */
		public boolean allowMultipleAds = true;
		public boolean followRedirects = true;
		public VAST VASTAdData;
		public boolean customAdData;
		public String adTagUri;		
	}
	
	public static class AdBreak
	{
		public String timeOffset;
		public String breakType;
		public String breakId;
		public String repeatAfter;
		public AdSource adSource = new AdSource();
		public ArrayList<TrackingEvent> trackingEvents = new ArrayList<TrackingEvent>();
		
		/**
		 * Produces {"TrackingEvents":[{"Tracking":uri,"event":name},...]}, or an empty array when
		 * there are no events; returns null if a JSONException occurs.
		 */
		public String serialiseTracking()
		{
			JSONObject json = null;
			String serialised = null;
			
			try
			{
				json = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				
				for (TrackingEvent event : trackingEvents)
				{
					JSONObject jsonEvent = new JSONObject();
					jsonEvent.put("Tracking", event.uri);
					jsonEvent.put("event", event.name);
					jsonArray.put(jsonEvent);
				}
				json.put("TrackingEvents", jsonArray);
				serialised = json.toString();
			}
			catch (JSONException e)
			{
				CnCLogger.Log.w("Issue serialising VMAP tracking events", e);
			}
			
			return serialised;
		}
		
		/**
		 * Reads the format serialiseTracking writes; malformed JSON is logged and leaves the
		 * current list unchanged.
		 */
		public void deserialiseTracking(String jsonString)
		{
			try
			{
				JSONObject json = new JSONObject(jsonString);
				
				JSONArray tracks = json.optJSONArray("TrackingEvents");
				if (tracks != null && tracks.length() > 0)
				{
					// The old list is cleared only when the new array has entries, so an empty or
					// missing array keeps the existing events.
					trackingEvents.clear();
					for (int i=0; i < tracks.length(); i++)
					{
						JSONObject jsonTrack = tracks.getJSONObject(i);
						String uri = jsonTrack.optString("Tracking");
						String name = jsonTrack.optString("event");
						
						// optString returns "" for a missing key, so an entry lacking either its
						// URI or its event name is skipped.
						if (!TextUtils.isEmpty(uri) &&
							!TextUtils.isEmpty(name))
						{
							TrackingEvent track = new TrackingEvent();
							track.uri = uri;
							track.name = name;
							trackingEvents.add(track);
						}
					}
				}
			}
			catch (JSONException e)
			{
				CnCLogger.Log.w("Issue deserialising VMAP tracking events", e);
			}
		}
	}

}
