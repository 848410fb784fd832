/*
 * Holds the data of one VAST Ad as plain public fields, nested to mirror the document. An ad has
 * InLine or Wrapper content, an InLine has impressions and creatives, and each creative may carry
 * a linear part, companions or non-linear ads. No method here checks or links the values. List
 * fields start empty, so readers can iterate without null checks, while nested objects and strings
 * stay null until set.
 */
package com.briridor.virtuososdk.ads.vast.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * One Ad of a VAST document, as {@link VastParser} fills it. Only InLine ads are read; a Wrapper
 * ad is recognised but not followed.
 */
public class VastAd
{
	public String adId;
	/**
	 * Stays 0 when never set.
	 */
	public int sequence;
	public String adSystem;
	public InLine inLine;
	/**
	 * Wrapper has no fields, so a non-null value only tells that the ad was a wrapper.
	 */
	public Wrapper wrapper;

	/** An ad that points at another VAST document; not supported. */
	public static class Wrapper
	{
	}

	public static class InLine
	{
		public String adTitle;
		public String description;
		public String advertiser;
		public String error;
		public String survey;
		public String pricingModel;
		public String pricingCurrency;
		public String pricingValue;
		public List<Impression> impressions = new ArrayList<Impression>();
		public List<Creative> creatives = new ArrayList<Creative>();
	}

	public static class Impression
	{
		public String id;
		public String url;
	}

	public static class Creative
	{
		public String id;
		public String adId;
		public int sequence;
		/**
		 * Each of these fields holds one kind of creative, and those not set stay null.
		 */
		public Linear linear;
		public CompanionAds companionAds;
		public NonLinearAds nonLinearAds;
	}

	public static class Tracking
	{
		public String event;
		/**
		 * Kept as text, not converted to a time.
		 */
		public String offset;
		public String url;
	}

	public static class Linear
	{
		public String skipoffset;
		public String durationString;
		/**
		 * Kept beside durationString; nothing here keeps the two in agreement.
		 */
		public int durationSeconds;
		public VideoClicks videoClicks;
		public List<Tracking> trackingEvents = new ArrayList<Tracking>();
		public List<MediaFile> mediaFiles = new ArrayList<MediaFile>();

		public static class VideoClicks
		{
			public String clickThroughId;
			public String clickThrough;
			public List<ClickTracking> clickTracking = new ArrayList<ClickTracking>();
			public List<CustomClick> customClicks = new ArrayList<CustomClick>();
		}

		public static class ClickTracking
		{
			public String id;
			public String url;
		}

		public static class CustomClick
		{
			public String id;
			public String url;
		}

		public static class MediaFile
		{
			public String id;
			public String delivery;
			public String type;
			/**
			 * The numeric fields stay 0 and the booleans false when not set.
			 */
			public int bitrate;
			public int width;
			public int height;
			public int minBitrate;
			public int maxBitrate;
			public boolean scalable;
			public boolean maintainAspectRatio;
			public String codec;
			public String url;
		}
	}

	public static class CompanionAds
	{
		public List<Companion> companions = new ArrayList<Companion>();

		public static class Companion
		{
			public List<Tracking> trackingEvents = new ArrayList<Tracking>();
		}
	}

	/** Non-linear creatives are recognised but their content is not read. */
	public static class NonLinearAds
	{
	}
}
