package com.briridor.virtuososdk.client;

/**
 * An observer that the developer can extend for when they query or amend their subscriptions list.
 */
@SuppressWarnings("unused")
public class SubscriptionObserver implements Observers.ISubscriptionObserver {
    @Override
    public void onSubscribe(int result, String feedUuid) {
        // no-op
    }

    @Override
    public void onUnsubscribe(int result, String feedUuid) {
        // no-op
    }

    /**
     * Per ISubscriptionObserver, feedUuids lists every feed currently subscribed.
     */
    @Override
    public void onSubscriptions(int result, String[] feedUuids) {
        // no-op
    }
}
