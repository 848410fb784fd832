package com.briridor.virtuososdk.client.ads;

import java.util.List;

/**
 * The client side ads of one asset.
 */
public interface IVideoAdPackage {

    /** The database id of the asset. */
    int getAssetId();

    /** The ads as one VAST or VMAP document whose urls point at the local proxy. */
    String getInlineAdResponse();

    List<IVideoAd> getAds();
}
