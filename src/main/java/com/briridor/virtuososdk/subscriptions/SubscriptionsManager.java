package com.briridor.virtuososdk.subscriptions;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.briridor.virtuososdk.backplane.Request;
import com.briridor.virtuososdk.backplane.SubscriptionsRequest;
import com.briridor.virtuososdk.client.IFile;
import com.briridor.virtuososdk.database.impl.provider.Feed;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoFeed;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the subscribed feeds in step with the backplane. The backplane names the feeds of the
 * user with their items; a feed not yet known is saved, and each item published since the last
 * sync is added to the download queue as a file.
 * <p>
 * The answer read: {@code {"response_code":0,"subscriptions":[{"uuid":..,"items":[{"uuid":..,
 * "asset_id":..,"url":..,"mime_type":..,"metadata":..,"published":seconds}]}]}}.
 */
public class SubscriptionsManager
{
	/** Registry name of the time, in seconds, up to which feed items have been taken. */
	private static final String SINCE = "subscriptions_since";

	private final Context context;
	private final ISubscriptionFeedObserver feedObserver;
	private final ISubscriptionItemObserver itemObserver;

	public SubscriptionsManager(Context context, String authority, ISubscriptionFeedObserver feedObserver,
								ISubscriptionItemObserver itemObserver)
	{
		this.context = context;
		this.feedObserver = feedObserver;
		this.itemObserver = itemObserver;
	}

	/** @return the time up to which feed items have been taken, in seconds; 0 before the first sync */
	public static long getSince(Context context, String authority)
	{
		String since = new RegistryInstance(context.getContentResolver(), authority).get(SINCE);
		try
		{
			return TextUtils.isEmpty(since) ? 0L : Long.parseLong(since);
		}
		catch (NumberFormatException e)
		{
			return 0L;
		}
	}

	/** Starts taking feed items from now, so that items published earlier are not downloaded. */
	public static void seedSince(Context context, String authority)
	{
		setSince(context, authority, System.currentTimeMillis() / 1000);
	}

	private static void setSince(Context context, String authority, long since)
	{
		new RegistryInstance(context.getContentResolver(), authority).set(SINCE, Long.toString(since));
	}

	/** Removes a feed from the local subscriptions. */
	public static void deleteFeed(Context context, String authority, String uuid)
	{
		context.getContentResolver().delete(Feed.FeedColumns.CONTENT_URI(authority), Feed.FeedColumns.FEED_UUID + "=?",
				new String[]{uuid});
	}

	/**
	 * Fetches the subscriptions and queues the items published since the last sync. The observers
	 * may rewrite a feed or an item, or drop it by answering null.
	 */
	public void process(String aAuthority)
	{
		long now = System.currentTimeMillis() / 1000;
		long since = getSince(context, aAuthority);
		JSONObject response = new SubscriptionsRequest(context, aAuthority).executeToJson(context, new Bundle());
		if (!Request.isSuccess(response))
		{
			CnCLogger.Log.w("subscriptions sync failed: " + Request.getResponseString(response));
			return;
		}
		Assets assets = new Assets(context, aAuthority);
		Bundle overrides = new SubscriptionsSettings(context.getContentResolver(), aAuthority).getBundle();
		JSONArray feeds = response.optJSONArray("subscriptions");
		for (int i = 0; feeds != null && i < feeds.length(); i++)
		{
			JSONObject feed = feeds.optJSONObject(i);
			String feedUuid = feed == null ? null : feed.optString("uuid", null);
			if (feedUuid != null && feedObserver != null)
				feed = feedObserver.processingFeed(feedUuid, feed, true);
			if (feed == null || feedUuid == null)
				continue;
			if (assets.getFeeds().get(feedUuid) == null)
				assets.getFeeds().save(newFeed(feedUuid, overrides));
			JSONArray items = feed.optJSONArray("items");
			for (int j = 0; items != null && j < items.length(); j++)
			{
				JSONObject item = items.optJSONObject(j);
				if (item == null || item.optLong("published", now) <= since)
					continue;
				if (itemObserver != null)
					item = itemObserver.processingItem(item.optString("uuid"), item, true);
				if (item == null || TextUtils.isEmpty(item.optString("url")))
					continue;
				IFile file = assets.createFileAsset(item.optString("url"), item.optString("asset_id"),
						item.optString("mime_type", null), item.optString("metadata", null));
				assets.getQueue().add(file);
				if (itemObserver != null)
					itemObserver.didProcessItem(file);
			}
		}
		setSince(context, aAuthority, now);
	}

	/** A feed with the subscription overrides that the client set. */
	private static VirtuosoFeed newFeed(String uuid, Bundle overrides)
	{
		VirtuosoFeed feed = new VirtuosoFeed(uuid);
		String maxItems = overrides.getString(SubscriptionsSettings.MAX_ITEMS);
		String bitrate = overrides.getString(SubscriptionsSettings.BITRATE);
		if (!TextUtils.isEmpty(maxItems))
			feed.setMaxItems(Integer.parseInt(maxItems));
		if (!TextUtils.isEmpty(bitrate))
			feed.setMaxBitRate(Integer.parseInt(bitrate));
		if (overrides.containsKey(SubscriptionsSettings.CAN_DELETE))
			feed.setAutoDelete(Boolean.parseBoolean(overrides.getString(SubscriptionsSettings.CAN_DELETE)));
		return feed;
	}
}
