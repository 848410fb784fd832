/*
 * Sends the downloads queued in the OutstandingDownloadsRemoved table to
 * "client/downloadsRemoved". buildRemovedPayload reads every row into two arrays built side by
 * side: plain asset ids under "assets", and {asset, uuid} objects under "assets_detailed". It also
 * records the highest _id it read. getHeader attaches both arrays, or marks the request skipped
 * when there are none. On success handleResponse deletes rows with _id up to that maximum; on
 * failure the rows stay queued. getHeader must run before handleResponse for the cleanup to
 * happen.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.briridor.virtuososdk.database.impl.provider.OutstandingDownloadsRemoved;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadsRemovedRequest extends Request {

    /**
     * -1 means no row was read. Only buildRemovedPayload sets it, and it is never reset, so a
     * second getHeader on the same object keeps the larger of the two maxima.
     */
    private int maxRemovedId = -1;

    public DownloadsRemovedRequest(Context context, String authority) {
        super(context, authority);
    }

    @Override
    protected String endpoint() {
        return "client/downloadsRemoved";
    }

    @Override
    protected String category() {
        return "Subscriptions";
    }

    @Override
    public Response execute(Context context, Bundle extras) {
        requestFlags = baseFlags;
        return super.execute(context, extras);
    }

    @Override
    public JSONObject getHeader(Context context, Bundle extras) {
        JSONObject headerJson = super.getHeader(context, extras);
        JSONObject payload = buildRemovedPayload(context);
        try {
            // If buildRemovedPayload failed before putting its arrays, get throws JSONException
            // and the catch below skips the request.
            JSONArray assetIds = (JSONArray)payload.get("assets");
            JSONArray assets = (JSONArray)payload.get("assets_detailed");
            // Only the id array is checked; both arrays get one entry per row, so their lengths
            // match.
            if (assetIds.length() == 0) {
                skipRequest = true;
            } else {
                headerJson.put("assets", assetIds);
                headerJson.put("assets_detailed", assets);
            }
        } catch (JSONException e) {
            CnCLogger.Log.e(DownloadsRemovedRequest.class.getName(), "could not add assets", e);
            // We stop the request in the case the assets could not be added
            skipRequest = true;
        }
        return headerJson;
    }

    private JSONObject buildRemovedPayload(Context context) {
        JSONObject payload = new JSONObject();
        JSONArray assets = new JSONArray();
        JSONArray assetDetails = new JSONArray();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(OutstandingDownloadsRemoved.Columns.CONTENT_URI(authority),
                    null,
                    null,
                    null,
                    null);
            int columnId = cursor.getColumnIndex("_id");
            int assetIdColumn = cursor.getColumnIndex("assetId");
            int uuidColumn = cursor.getColumnIndex("uuid");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // assetId is read from the _id column and only feeds maxRemovedId; e.g. rows
                    // with ids 2, 9 and 4 leave it at 9.
                    int assetId = cursor.getInt(columnId);
                    String assetToRemove = cursor.getString(assetIdColumn);
                    String uuidToRemove = cursor.getString(uuidColumn);
                    if (assetId > maxRemovedId) {
                        maxRemovedId = assetId;
                    }
                    assets.put(assetToRemove);
                    JSONObject di = new JSONObject();
                    di.put("asset", assetToRemove);
                    di.put("uuid", uuidToRemove);
                    assetDetails.put(di);
                }
            }
            // These keys are added after the loop, so an exception while reading leaves the
            // payload without them.
            payload.put("assets", assets);
            payload.put("assets_detailed", assetDetails);
        } catch (Exception e) {
            CnCLogger.Log.e(DownloadsRemovedRequest.class.getName(), "Could not process outstanding downloads removed.", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        CnCLogger.Log.d(DownloadsRemovedRequest.class.getName(), "Retrieved " + assets.length() + " outstanding assets");
        return payload;
    }

    @Override
    protected boolean handleResponse(Context context, JSONObject response) {
        if (isSuccess(response)) {
            try {
                CnCLogger.Log.d("backplane downloads removed Response: " + response.toString(1));
            } catch (JSONException e) {
                CnCLogger.Log.e("json issue in request response",e);
            }
            if (maxRemovedId > -1) {
                // clean up the db
                try {
                    // A range delete matching the highest _id sent; rows with larger ids remain
                    // for a later request.
                    int i = context.getContentResolver().delete(
                            OutstandingDownloadsRemoved.Columns.CONTENT_URI(authority),
                            "_id<= ?",
                            new String[]{""+maxRemovedId});
                    CnCLogger.Log.d(DownloadsRemovedRequest.class.getName(), "Removed " + i + " outstanding assets");
                } catch (Exception e) {
                    CnCLogger.Log.e(DownloadsRemovedRequest.class.getName(), "Could not remove assets", e);
                }
            }
        } else {
            // On failure nothing is deleted, so the same rows are sent next time.
            handleFailure(response, true);
        }
        return true;
    }
}
