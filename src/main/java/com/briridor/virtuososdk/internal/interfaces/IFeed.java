package com.briridor.virtuososdk.internal.interfaces;

import com.briridor.virtuososdk.client.IIdentifier;

/**
 * A feed the user subscribes to, and how its assets are downloaded and kept.
 */
public interface IFeed extends IIdentifier {

    boolean getDownloadInSequence();

    void setDownloadInSequence(boolean downloadInSequence);

    /** @return seconds since 1970 */
    long getCreationTime();

    /** @return seconds since 1970 */
    long getUpdateTime();

    int getMaxItems();

    void setMaxItems(int maxItems);

    int getMaxBitRate();

    void setMaxBitRate(int bitRate);

    boolean getAutoDelete();

    void setAutoDelete(boolean deleteItems);

    boolean getHasPendingItems();

    void setHasPendingItems(boolean hasPendingItems);

    /**
     * @return true while the feed is not stored yet
     */
    boolean isNew();

    String getFeedType();

    void setFeedType(String feedType);
}
