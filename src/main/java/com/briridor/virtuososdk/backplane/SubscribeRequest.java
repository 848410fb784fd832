/*
 * Posts the FeedRequest header to client/subscribe; Request's default handling broadcasts a failed
 * answer.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;

/**
 * Subscribes the user to a feed.
 */
public class SubscribeRequest extends FeedRequest {

    public SubscribeRequest(Context context, String authority, String feedUuid) {
        super(context, authority, feedUuid);
    }

    @Override
    protected String endpoint() {
        return "client/subscribe";
    }
}
