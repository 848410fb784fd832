package com.briridor.virtuososdk.backplane;

import android.content.Context;

/**
 * Asks the backplane for the feeds the user is subscribed to.
 */
public class SubscriptionsRequest extends Request {

    public SubscriptionsRequest(Context context, String authority) {
        super(context, authority);
    }

    @Override
    protected String endpoint() {
        return "client/subscriptions";
    }

    @Override
    protected String category() {
        return "Subscriptions";
    }
}
