/*
 * For each saved feed, moves deferred assets into the download queue until the feed holds its
 * maximum, then records whether any deferred ones are still waiting.
 */
package com.briridor.virtuososdk.queue;

import android.content.Context;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.database.impl.provider.Feed;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoFeed;

import java.util.List;

/**
 * Queues the assets that subscriptions created but held back, as far as each feed's maximum
 * number of assets allows.
 */
public class QueueManager {

    private final Context context;
    private final String authority;

    public QueueManager(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    public void scan() {
        Assets assets = new Assets(context, authority);
        for (IIdentifier item : assets.getFeeds().getList()) {
            VirtuosoFeed feed = (VirtuosoFeed) item;
            List<IIdentifier> deferred = assets.getDeferredFeedFiles().getList(feed.getUuid());
            // Assets held are the feed's assets that are not deferred; e.g. max 5 and 7 assets of
            // which 4 are deferred give 3 held and room 2, so the first 2 deferred are queued and
            // the feed stays marked pending.
            int held = assets.getFeeds().getAssets(feed).size() - deferred.size();
            int room = feed.getMaxItems() - held;
            int queued = 0;
            for (IIdentifier asset : deferred) {
                // A feed already at or over its maximum has a room of zero or less, so nothing is
                // queued.
                if (queued >= room) {
                    break;
                }
                assets.getQueue().add((IAsset) asset);
                queued++;
            }
            Feed.Transaction.markPendingItems(context, authority, feed.getUuid(), deferred.size() > queued);
        }
    }
}
