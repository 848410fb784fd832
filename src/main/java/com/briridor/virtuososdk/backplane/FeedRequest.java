/*
 * Base for requests about one feed: it adds the feed uuid under "uuid", then copies every extra
 * into the header, with category "Subscriptions". Subclasses supply only the endpoint.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request about one feed, which the header names.
 */
abstract class FeedRequest extends Request {

    private final String feedUuid;

    FeedRequest(Context context, String authority, String feedUuid) {
        super(context, authority);
        this.feedUuid = feedUuid;
    }

    @Override
    protected String category() {
        return "Subscriptions";
    }

    @Override
    public JSONObject getHeader(Context context, Bundle extras) {
        JSONObject header = super.getHeader(context, extras);
        try {
            header.put("uuid", feedUuid);
            // Extras are put after the uuid, so an extra named "uuid", or named like a base header
            // key, replaces the value already in the header.
            for (String key : extras.keySet()) {
                header.put(key, extras.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return header;
    }
}
