package com.briridor.virtuososdk.client.ads;

import com.briridor.virtuososdk.client.IAsset;

/**
 * Told when the ads of an asset could not be read.
 */
public interface IVirtuosoAdParserObserver {
    void onParserError(IAsset asset, int error, String message);
}
