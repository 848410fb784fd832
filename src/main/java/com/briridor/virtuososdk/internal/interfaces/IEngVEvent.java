package com.briridor.virtuososdk.internal.interfaces;

import android.content.Context;

/**
 * Interface including package private functionality for interacting with events.
 */
public interface IEngVEvent extends IVirtuosoEvent {

    /**
     * Stores the event.
     * @param context to use when storing.
     * @param key to use when storing.
     * @return true if store is successful.
     */
    boolean save(Context context, String key);

    /**
     * Checks the bearer.
     */
    void checkBearer();

    /**
     * Returns an IEngVEvent, so the int id and uuid setters can be chained; the String setAssetId
     * overload returns void and cannot be chained.
     */
    IEngVEvent setAssetId(int asset_id);

    IEngVEvent setAssetUuId(String assetUuid);

    void setCustom();

    void setData(String data);

    void setData(long data);

    void setName(String name);

    void setProvider(String provider);

    void setAssetId(String assetId);
}
