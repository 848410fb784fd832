package com.briridor.virtuososdk.subscriptions;

import org.json.JSONObject;

/**
 * Lets a client rewrite the data of a subscribed feed before the subscriptions manager uses it.
 */
public interface ISubscriptionFeedObserver
{
	/**
	 * @param uuid the feed's uuid
	 * @param data the feed's data as the backplane sent it
	 * @param complete true when the data names all of the feed's items
	 * @return the data to use for the feed
	 */
	JSONObject processingFeed(String uuid, JSONObject data, boolean complete);
}
