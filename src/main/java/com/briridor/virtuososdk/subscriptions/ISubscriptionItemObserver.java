package com.briridor.virtuososdk.subscriptions;

import com.briridor.virtuososdk.client.IIdentifier;

import org.json.JSONObject;

/**
 * Lets a client rewrite the data of a feed item before the subscriptions manager queues it, and
 * tells it of each item queued.
 */
public interface ISubscriptionItemObserver
{
	/**
	 * @param uuid the item's uuid
	 * @param data the item's data as the backplane sent it
	 * @param complete true when the data is all there is for the item
	 * @return the data to use for the item
	 */
	JSONObject processingItem(String uuid, JSONObject data, boolean complete);

	/** Called once an item has been added as an asset. */
	void didProcessItem(IIdentifier ident);
}
