/*
 * Holds one server-inserted ad's timing and DAI break details and maps them to and from a database
 * row. The detailed constructor takes times in seconds and stores milliseconds, while the cursor
 * constructor reads back stored values unchanged. getContentValues writes the same columns that
 * loadFromCursor reads, with the two offsets packed into one JSON text column. deleteAdvert
 * removes the stored row by its id.
 */
package com.briridor.virtuososdk.ads.googledai;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import com.briridor.virtuososdk.ads.VirtuosoBaseAd;
import com.briridor.virtuososdk.database.impl.provider.Advert;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtuosoServerAd extends VirtuosoBaseAd {

    private long startTime;         // milliseconds
    private long duration;          // milliseconds

    private String breakId;
    private String errorText;
    private long totalOffset;
    private long contentOffset;
    private boolean allowMulti;
    private String masterManifestUrl;


    // private for initialisation..
    private VirtuosoServerAd() {

    }

    /**
     * contentId is stored in url, which getSourceUrl returns, and url is stored in
     * masterManifestUrl, which is persisted in the sourceId column.
     */
    public VirtuosoServerAd(String adId, int adPosition, String adSystem, String title, String description,
                            String contentId, String url, String adBreakType, double startTime, double duration) {
        this();

        this.adId = adId;
        this.adPosition = adPosition;
        this.adSystem = adSystem;
        this.title = title;
        this.description = description;
        this.url = contentId;
        this.masterManifestUrl = url;
        this.adScheduling.setBreakType(adBreakType);
        // Seconds are rounded to whole milliseconds, so 12.3456 s becomes 12346 and 0.0004 s
        // becomes 0.
        this.startTime = Math.round(startTime * 1000);
        this.duration = Math.round(duration * 1000);
    }

    public VirtuosoServerAd(Cursor cursor) {
        this();
        loadFromCursor(cursor);
    }

    /**
     * The sequence number is kept in the inherited assetId field.
     */
    protected void setSequence(int sequence) {
        this.assetId = sequence;
    }

    /**
     * These DAI fields are not set by the detailed constructor, so they stay null, 0 or false
     * until this is called or a row is loaded.
     */
    protected void populateDaiDetails(String breakId, String error, long totalOffset, long contentOffset, boolean allowMulti) {
        this.breakId = breakId;
        this.errorText = error;
        this.totalOffset = totalOffset;
        this.contentOffset = contentOffset;
        this.allowMulti = allowMulti;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    protected String getBreakId() {
        return breakId;
    }

    protected String getSourceUrl() {
        return url;
    }

    protected String getMasterManifestUrl() {
        return masterManifestUrl;
    }

    protected String getErrorText() {
        return errorText;
    }

    protected long getTotalOffset() {
        return totalOffset;
    }

    protected long getContentOffset() {
        return contentOffset;
    }

    protected boolean isAllowMulti() {
        return allowMulti;
    }

    @Override
    protected void loadFromCursor(Cursor cursor) {
        super.loadFromCursor(cursor);
        startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
        duration = cursor.getLong(cursor.getColumnIndex("duration"));
        breakId = cursor.getString(cursor.getColumnIndex("breakId"));
        errorText = cursor.getString(cursor.getColumnIndex("error"));
        // Only a stored 1 reads as true, and any other integer reads as false.
        allowMulti = cursor.getInt(cursor.getColumnIndex("allowMulti")) == 1;
        masterManifestUrl = cursor.getString(cursor.getColumnIndex("sourceId"));

        // The offsets come from one JSON column. A missing key gives 0, and text that fails to
        // parse leaves both offsets at their previous values after a warning.
        String timeOffsets = cursor.getString(cursor.getColumnIndex("timeOffset"));
        try {
            JSONObject jobj = new JSONObject(timeOffsets);
            totalOffset = jobj.optLong("total", 0);
            contentOffset = jobj.optLong("content", 0);
        } catch (JSONException e) {
            CnCLogger.Log.w("Could not fetch dai document details from server ad: " + e.getMessage());
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("startTime", startTime);
        values.put("duration", duration);
        values.put("breakId", breakId);
        values.put("error", errorText);
        values.put("allowMulti", allowMulti);
        values.put("sourceId", masterManifestUrl);

        try {
            // Writes the same "total" and "content" keys that loadFromCursor reads back.
            JSONObject jobj = new JSONObject();
            jobj.put("total", totalOffset);
            jobj.put("content", contentOffset);
            values.put("timeOffset", jobj.toString());
        } catch (JSONException e) {
            CnCLogger.Log.w("Could not encode dai document details for server ad: " + e.getMessage());
        }

        return values;
    }


    protected void deleteAdvert() {
        // An id of 0 or less means the ad has no stored row, so nothing is deleted.
        if (getId() > 0) {
            CnCLogger.Log.d("Deleting id " + getId());
            // Delete just the ads
            int numRows = contentResolver.delete(ContentUris.withAppendedId(Advert.Columns.CONTENT_URI(authority), getId()), null, null);
            // An id-specific URI should match exactly one row, so any other count is only logged
            // as a warning.
            if (numRows != 1) {
                CnCLogger.Log.w("Deleted " + numRows + " rows");
            }
        }
    }

}
