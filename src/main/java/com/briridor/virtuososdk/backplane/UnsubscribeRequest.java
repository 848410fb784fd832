/*
 * Posts the FeedRequest header, with the feed uuid and every extra, to client/unsubscribe;
 * Request's default handling broadcasts a failed answer.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;

/**
 * Ends the user's subscription to a feed.
 */
public class UnsubscribeRequest extends FeedRequest {

    public UnsubscribeRequest(Context context, String authority, String feedUuid) {
        super(context, authority, feedUuid);
    }

    @Override
    protected String endpoint() {
        return "client/unsubscribe";
    }
}
