package com.briridor.virtuososdk.internal.interfaces;

import com.briridor.virtuososdk.ads.vast.VastProcessor;
import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.ads.IVirtuosoAdManager;

/** internal interface */
public interface IEngVAdManager extends IVirtuosoAdManager {

    /**
     * Sends the tracking response for the given percentage and event id.
     *
     * @param percent   The event to trigger based on percentage
     * @param eventId   The event id for this percentage.
     */
	void sendTrackingResponse(int percent, int eventId);

    /**
     * Sends a tracking response.
     *
     * @param response of the tracking.
     */
    void sendTrackingResponse(String response);

    /**
     * Forwards error messages to the given observer
     *
     * @param asset to forward.
     * @param code  to forward.
     * @param message to forward.
     */
    void notifyObserverError(IAsset asset, int code, String message);

    /**
     * Initiates the processing of the ads for the asset.
     *
     * @param observer for call backs.
     * @param asset for the ads.
     */
    void initiateAdsForAsset(IEngVAsset asset, VastProcessor.VastParserObserver observer);
}
