/*
 * Reports the viewed-asset rows held in the content provider to the backplane, then deletes them
 * once the backplane answers with success. getHeader reads every row in _id order into the
 * "assets_viewed" array and records the largest _id in maxViewedId. handleResponse then deletes
 * rows up to that id, so getHeader must run first on the same instance, as executeToJson in
 * Request does. An empty table sets skipRequest, so nothing is posted and handleResponse is not
 * called.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.briridor.virtuososdk.database.impl.provider.AssetViewed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the backplane of the downloaded assets played offline since the last report, and forgets
 * them once it has them.
 */
public class AssetsViewedRequest extends Request {

    /**
     * Largest _id put in the last header; it stays -1 when no row was read.
     */
    private int maxViewedId = -1;

    public AssetsViewedRequest(Context context, String authority) {
        super(context, authority);
    }

    @Override
    protected String endpoint() {
        return "client/assetsViewed";
    }

    @Override
    protected String category() {
        return "Analytics";
    }

    @Override
    public JSONObject getHeader(Context context, Bundle extras) {
        JSONObject header = super.getHeader(context, extras);
        JSONArray viewed = new JSONArray();
        // No projection, ascending _id, so the array follows the table's id order.
        Cursor cursor = context.getContentResolver().query(AssetViewed.Columns.CONTENT_URI(authority), null, null, null, "_id ASC");
        try {
            while (cursor != null && cursor.moveToNext()) {
                JSONObject asset = new JSONObject();
                asset.put("asset", cursor.getString(cursor.getColumnIndex("assetId")));
                asset.put("uuid", cursor.getString(cursor.getColumnIndex("uuid")));
                viewed.put(asset);
                maxViewedId = Math.max(maxViewedId, cursor.getInt(cursor.getColumnIndex("_id")));
            }
            header.put("assets_viewed", viewed);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        // With no rows the request is skipped: execute returns null and executeToJson does not
        // call handleResponse.
        skipRequest = viewed.length() == 0;
        return header;
    }

    @Override
    protected boolean handleResponse(Context context, JSONObject response) {
        if (isSuccess(response)) {
            // Rows with _id up to the largest one sent are removed; for sent ids 3, 5 and 9 the
            // selection is "_id<=9", while a row with a larger _id stays for the next report.
            context.getContentResolver().delete(AssetViewed.Columns.CONTENT_URI(authority), "_id<=?",
                    new String[]{Integer.toString(maxViewedId)});
        } else {
            // Passing false only logs the failure and sends no failure broadcast, and the rows
            // stay for the next attempt.
            handleFailure(response, false);
        }
        return true;
    }
}
