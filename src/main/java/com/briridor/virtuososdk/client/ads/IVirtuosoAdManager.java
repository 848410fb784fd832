package com.briridor.virtuososdk.client.ads;

import com.briridor.virtuososdk.client.IAsset;

/**
 * The ads of the downloaded assets.
 */
public interface IVirtuosoAdManager {

    /** The client side ads of an asset, or null when it has none. */
    IVideoAdPackage fetchAdsForAsset(IAsset asset);

    /** The server side ads of an asset, or null when it has none. */
    IServerDAIPackage fetchServerAdsForAsset(IAsset asset);

    void addParserObserver(IVirtuosoAdParserObserver observer);

    void removeParserObserver(IVirtuosoAdParserObserver observer);

    void cleanParserObservers();

    IAdvertisingSettings getSettings();
}
