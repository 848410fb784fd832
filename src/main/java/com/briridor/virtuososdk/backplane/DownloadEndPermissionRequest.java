/*
 * Reports finished downloads to "client/checkPermissionOnDownloadComplete" in one of two modes.
 * Built with an asset, it sends only that asset with its optional uuid and reason. Built with a
 * null asset (the two-argument constructor), it sends every row queued in the
 * OutstandingDownloadEnds table and remembers the highest _id it read. getHeader builds the
 * completion list and marks the request skipped when the list is empty. handleResponse stores the
 * failure reason code for requestSuccessful, and on success deletes queued rows up to the
 * remembered _id. For that cleanup, getHeader must run before handleResponse on the same object.
 */
package com.briridor.virtuososdk.backplane;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.briridor.virtuososdk.database.impl.provider.OutstandingDownloadEnds;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadEndPermissionRequest extends Request {

    final String asset;
    final String reason;
    final String uuid;
    /**
     * Highest _id read during buildCompletionList, or -1 when no rows were read. Single-asset mode
     * never changes it, so handleResponse deletes nothing in that mode.
     */
    int maxCompletedId = -1;
    /**
     * Holds 0 until handleResponse sets it, and requestSuccessful counts 0 as success.
     */
    int responseCode;

    public DownloadEndPermissionRequest(Context context, String authority, String asset, String uuid, String reason) {
        super(context, authority);
        this.asset = asset;
        this.uuid = uuid;
        // The reason is stored upper-cased, e.g. "expired" becomes "EXPIRED"; a null reason stays
        // null.
        this.reason = reason == null ? null : reason.toUpperCase();
    }

    /**
     * Batch form: a null asset makes buildCompletionList read all queued rows instead of one
     * asset.
     */
    public DownloadEndPermissionRequest(Context context, String authority) {
        this(context, authority, null, null, null);
    }

    @Override
    protected String endpoint() {
        return "client/checkPermissionOnDownloadComplete";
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
        // Building the list here also sets maxCompletedId as a side effect of creating the header.
        JSONArray assets = buildCompletionList(context);
        if (assets.length() == 0) {
            // nothing to report, so the request is skipped
            skipRequest = true;
        } else {
            try {
                headerJson.put("completion_list", assets);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return headerJson;
    }

    private JSONArray buildCompletionList(Context context) {
        JSONArray assets = new JSONArray();
        if (this.asset == null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(OutstandingDownloadEnds.Columns.CONTENT_URI(authority),
                        null,
                        null,
                        null,
                        null);
                if (cursor != null) {
                    // If any read below throws, for example on a missing column, the catch logs it
                    // and the rows gathered so far are still returned.
                    int assetIdColumn = cursor.getColumnIndex("assetId");
                    int uuidColumn = cursor.getColumnIndex("uuid");
                    int reasonColumn = cursor.getColumnIndex("reason");
                    int idColumn = cursor.getColumnIndex("_id");
                    while (cursor.moveToNext()) {
                        JSONObject asset = new JSONObject();
                        asset.put("asset",  cursor.getString(assetIdColumn));
                        asset.put("uuid", cursor.getString(uuidColumn));
                        asset.put("reason", cursor.getString(reasonColumn));
                        int id = cursor.getInt(idColumn);
                        // Only the largest _id is kept, so the later cleanup is a single "_id <=
                        // max" delete; e.g. rows with ids 3, 7 and 5 leave 7.
                        if (id > maxCompletedId) {
                            maxCompletedId = id;
                        }
                        assets.put(asset);
                    }
                }
            } catch (Exception ee) {
                CnCLogger.Log.e(DownloadEndPermissionRequest.class.getName(), "Could not process outstanding downloads end.", ee);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        } else {
            try {
                JSONObject asset = new JSONObject();
                asset.put("asset", this.asset);
                // A null uuid is left out. JSONObject.put with a null value also leaves the key
                // out, so a null reason is omitted too.
                if (this.uuid != null) {
                    asset.put("uuid", this.uuid);
                }
                asset.put("reason", this.reason);
                assets.put(asset);
            } catch (Exception ee) {
                CnCLogger.Log.e (DownloadEndPermissionRequest.class.getName(), "Could not process outstanding downloads end.", ee);
            }
        }
        CnCLogger.Log.d(DownloadsRemovedRequest.class.getName(), "Retrieved " + assets.length() + " outstanding assets");
        return assets;
    }

    /**
     * Get the download stop reason
     * @return  The reason for stopping the download
     */
    public String getReason() {
        return reason;
    }

    /**
     * Validate whether the permission stop was a success
     * @return  True if the stop was a success, otherwise false.
     */
    public boolean requestSuccessful() {
        // Counts 0, -61, -62 and -64 as success. Any other code, including -63, which the
        // start-permission request accepts, counts as failure.
        return ((responseCode == 0) || (responseCode == -61)
                || (responseCode == -62) || (responseCode == -64));
    }


    @Override
    protected boolean handleResponse(Context context, JSONObject response) {
        // Recorded before the success check, so requestSuccessful reflects every response, failed
        // ones included.
        responseCode = failureReasonCode(response);
        if (isSuccess(response)) {
            try {
                CnCLogger.Log.d("backplane permission end Response: " + response.toString(1));
            } catch (JSONException e) {
                CnCLogger.Log.e("json issue in request response",e);
            }
            if (maxCompletedId > -1) {
                // clean up the db
                try {
                    // Removes every queued row with _id up to the highest one sent; rows with
                    // larger ids stay for a later request.
                    int i = context.getContentResolver().delete(
                            OutstandingDownloadEnds.Columns.CONTENT_URI(authority),
                            "_id<= ?",
                            new String[]{""+maxCompletedId});
                    CnCLogger.Log.d(DownloadEndPermissionRequest.class.getName(), "Removed " + i + " outstanding assets");
                } catch (Exception ee) {
                    CnCLogger.Log.e(DownloadEndPermissionRequest.class.getName(), "Could not remove assets", ee);
                }
            }
        } else {
            // On failure no rows are deleted, so the next batch request sends them again.
            handleFailure(response, true);
        }
        return true;
    }
}
