package com.briridor.virtuososdk.database.impl.provider;

import android.annotation.SuppressLint;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.briridor.virtuososdk.manager.PermissionManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper for the Asset cursor. Used for giving the client certain fields from
 * an asset record. Necessary as the wrapper can create any desired field names
 * to hide internal use fields.
 *
 */

@SuppressLint("DefaultLocale")
public class AssetCursorWrapper extends CursorWrapper implements CrossProcessCursor{

    /**
     * Utility class for wrapping the mapped and actual column indexes.
     */
    protected final class ColumnMapper {
        /** the actual index */
        private int actualIndex;
        /** the mapped index */
        private int mappedIndex;

        /**
         * Constructor.
         * @param mapIndex the mapped index
         * @param actualIndex the actual index
         */
        public ColumnMapper(int mapIndex, int actualIndex) {
            this.actualIndex = actualIndex;
            this.mappedIndex = mapIndex;
        }

        public int getActual() { return this.actualIndex; }

        public int getMapped() { return this.mappedIndex; }
    }
    /** the client's authority */
    protected final String authority;
    /** column maps */
    protected final Map<String, ColumnMapper> columnMappers;
    /** column index map, for converting column indexes from mapped to actual */
    protected final int[][] clientIndexMap;
    /** column names */
    protected final String[] clientColumns;
    /** file path column */
    protected final ColumnMapper filePathColumn;
    /** ead column */
    protected final ColumnMapper eadColumn;
    /** eap column */
    protected final ColumnMapper eapColumn;
    /** start window column */
    protected final ColumnMapper startWindowColumn;
    /** end window column */
    protected final ColumnMapper endWindowColumn;
    /** first play time column */
    protected final ColumnMapper firstPlayTimeColumn;
    /** complete time column */
    protected final ColumnMapper completeTimeColumn;
    /** content type column */
    protected final ColumnMapper contentTypeColumn;
    /** playlist column */
    protected final ColumnMapper playlistColumn;
    /** asset url column */
    protected final ColumnMapper assetUrlColumn;
    /** current size column */
    protected final ColumnMapper currentSizeColumn;
    /** the spare column */
    protected final ColumnMapper spareColumn;
    /** HLS completed column */
    protected final ColumnMapper hlsFragmentCompletedColumn;
    /** expected size column */
    protected final ColumnMapper expectedSizeColumn;
    /** HLS count column */
    protected final ColumnMapper hlsFragmentCountColumn;
    /** error type column */
    protected final ColumnMapper errorTypeColumn;
    /** audio bitrate column */
    protected final ColumnMapper audioBitrateColumn;
    /** asset uuid column */
    protected final ColumnMapper uuidColumn;
    /** sub content type column */
    protected final ColumnMapper subContentTypeColumn;
    /** active percent column */
    protected final ColumnMapper activePercentColumn;
    /** content length column */
    protected final ColumnMapper contentLengthColumn;
    /** asset download limit column */
    protected final ColumnMapper assetDownloadLimitColumn;

    /**
     * Gets the projection for the provider
     * @return the string array of client columns.
     */
    public static final String[] CLIENT_FULL_PROJECTION() {
        return new String[] {
            "_id",
            "contentType",
            "uuid",
            "assetUrl",
            "assetId",
            "contentLength",
            "mimeType",
            "creationTime",
            "modifyTime",
            "completeTime",
            "httpStatusCode",
            "hlsFragmentCount",
            "hlsFragmentCompletedCount",
            "bitrate",
            "audio_bitrate",
            "targetDuration",
            "filePath",
            "playlist",
            "errorType",
            "errorCount",
            "autoCreated",
            "subscribed",
            "feedUuid",
            "hlsdownloadEncryptionKeys",
            "queuePosition",
            "eap",
            "ead",
            "description",
            "startWindow",
            "endWindow",
            "firstPlayTime",
            "customHeaders",
            "currentSize",
            "expectedSize",
            "subContentType",
            "unsupportedProtection",
            "protected",
            "hasAllLicenses",
            "protectionUuid",
            "durationSeconds",
            "downloadPermissionResponse",
            "activePercentOfDownloads",
            "assetDownloadLimit"
        };
    }


    /**
     * Constructor for the wrapped cursor object
     * @param cursor the base cursor to wrapped
     * @param authority the client authority
     * @param clientColumns the columns to request. Sometimes requested columns do not exist in the base cursor.
     */
    public AssetCursorWrapper(Cursor cursor, String authority, final String[] clientColumns) {
        super(cursor);
        this.authority = authority;

        this.columnMappers = new HashMap<String, AssetCursorWrapper.ColumnMapper>();
        // Each row holds one base-cursor index for a client column. Requested names the base
        // cursor lacks keep -1 and read as null.
        this.clientIndexMap = new int[clientColumns.length][1];
        for (int[] index : clientIndexMap) index[0] = -1;
        this.clientColumns = clientColumns;

        // Every special column starts at -1 and stays -1 when the base cursor has no column of
        // that name.
        this.filePathColumn = new ColumnMapper(-1, -1);
        this.eadColumn = new ColumnMapper(-1, -1);
        this.eapColumn = new ColumnMapper(-1, -1);
        this.startWindowColumn = new ColumnMapper(-1, -1);
        this.endWindowColumn = new ColumnMapper(-1, -1);
        this.firstPlayTimeColumn = new ColumnMapper(-1, -1);
        this.completeTimeColumn = new ColumnMapper(-1, -1);
        this.contentTypeColumn = new ColumnMapper(-1, -1);
        this.playlistColumn = new ColumnMapper(-1, -1);
        this.assetUrlColumn = new ColumnMapper(-1, -1);
        this.currentSizeColumn = new ColumnMapper(-1, -1);
        this.spareColumn = new ColumnMapper(-1, -1);
        this.hlsFragmentCompletedColumn = new ColumnMapper(-1, -1);
        this.expectedSizeColumn = new ColumnMapper(-1, -1);
        this.hlsFragmentCountColumn = new ColumnMapper(-1, -1);
        this.errorTypeColumn = new ColumnMapper(-1, -1);
        this.audioBitrateColumn = new ColumnMapper(-1, -1);
        this.uuidColumn = new ColumnMapper(-1, -1);
        this.subContentTypeColumn = new ColumnMapper(-1, -1);
        this.activePercentColumn = new ColumnMapper(-1, -1);
        this.contentLengthColumn = new ColumnMapper(-1, -1);
        this.assetDownloadLimitColumn= new ColumnMapper(-1, -1);

        List<String> cColumnList = Arrays.asList(clientColumns);

        for(String s : cursor.getColumnNames() ) {
            // indexOf finds only the first match, so a name the client requested twice maps only
            // its first position; -1 means the client did not request it.
            int mappedIndex = cColumnList.indexOf(s);
            int actualIndex = cursor.getColumnIndex(s);

            // Keyed by base-cursor names, so getColumnIndex returns -1 for a requested name the
            // base cursor lacks.
            columnMappers.put(s, new ColumnMapper(mappedIndex, actualIndex));
            if(mappedIndex >= 0) {
                clientIndexMap[mappedIndex][0] = actualIndex;
            }

            if(s.equals("filePath")) {
                this.filePathColumn.actualIndex = actualIndex;
                // When the client did not request the column, the mapped index stays -1, so no
                // client column takes its handling. The actual index is what the reads through
                // super use.
                this.filePathColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("ead")) {
                this.eadColumn.actualIndex = actualIndex;
                this.eadColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("eap")) {
                this.eapColumn.actualIndex = actualIndex;
                this.eapColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("startWindow")) {
                this.startWindowColumn.actualIndex = actualIndex;
                this.startWindowColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("endWindow")) {
                this.endWindowColumn.actualIndex = actualIndex;
                this.endWindowColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("firstPlayTime")) {
                this.firstPlayTimeColumn.actualIndex = actualIndex;
                this.firstPlayTimeColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("completeTime")) {
                this.completeTimeColumn.actualIndex = actualIndex;
                this.completeTimeColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("contentType")) {
                this.contentTypeColumn.actualIndex = actualIndex;
                this.contentTypeColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("playlist")) {
                this.playlistColumn.actualIndex = actualIndex;
                this.playlistColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("assetUrl")) {
                this.assetUrlColumn.actualIndex = actualIndex;
                this.assetUrlColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("uuid")) {
                this.uuidColumn.actualIndex = actualIndex;
                this.uuidColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("audio_bitrate")) {
                this.audioBitrateColumn.actualIndex = actualIndex;
                this.audioBitrateColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("currentSize")) {
                this.currentSizeColumn.actualIndex = actualIndex;
                this.currentSizeColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("expectedSize")) {
                this.expectedSizeColumn.actualIndex = actualIndex;
                this.expectedSizeColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("hlsFragmentCompletedCount")) {
                this.hlsFragmentCompletedColumn.actualIndex = actualIndex;
                this.hlsFragmentCompletedColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("hlsFragmentCount")) {
                this.hlsFragmentCountColumn.actualIndex = actualIndex;
                this.hlsFragmentCountColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("errorType")) {
                this.errorTypeColumn.actualIndex = actualIndex;
                this.errorTypeColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("subContentType")) {
                this.subContentTypeColumn.actualIndex = actualIndex;
                this.subContentTypeColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("activePercentOfDownloads")) {
                this.activePercentColumn.actualIndex = actualIndex;
                this.activePercentColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("contentLength")) {
                this.contentLengthColumn.actualIndex = actualIndex;
                this.contentLengthColumn.mappedIndex = mappedIndex;
            }
            else if(s.equals("assetDownloadLimit")) {
                this.assetDownloadLimitColumn.actualIndex = actualIndex;
                this.assetDownloadLimitColumn.mappedIndex = mappedIndex;
            }
        }
    }


    /**
     * Formats the fraction String
     */
    String formatFractionComplete()
    {
        CnCLogger.Log.d("Fraction complete requested as string");
        // The content type comes from the current row, so the cursor must be on a valid row.
        int contentType = super.getInt(contentTypeColumn.actualIndex);
        double fractionComplete = computeFractionComplete(contentType);
        // %f gives six decimals, e.g. 0.25 becomes "0.250000". The decimal separator follows the
        // default locale.
        return String.format("%f", fractionComplete);
    }

    /**
     * Gets whether the file is available instead of allowing all columns.
     * @param columnIndex the client column index being requested
     * @return whether the file is available or not
     */
    protected boolean isFileAvailable(int columnIndex) {
        // This bound is the base cursor's column count, not the client count.
        if ((columnIndex == -1) || (columnIndex >= super.getColumnCount()))
            return false;

        // Only the file path and playlist columns are gated; every other column reports available.
        if(columnIndex == filePathColumn.mappedIndex || columnIndex == playlistColumn.mappedIndex) {
            long e = PermissionManager.effectiveExpiry(
                super.getLong(eadColumn.actualIndex),
                super.getLong(eapColumn.actualIndex),
                super.getLong(endWindowColumn.actualIndex),
                super.getLong(completeTimeColumn.actualIndex),
                super.getLong(firstPlayTimeColumn.actualIndex));

            // Converted to seconds, so the start window and the effective expiry are compared in
            // seconds.
            long n = System.currentTimeMillis()/1000;
            long s = super.getLong(startWindowColumn.actualIndex);

            // Available only while start <= now < expiry. A row whose expiry equals now is already
            // out.
            if ((s > n) || (e <= n)) {
                CnCLogger.Log.i("File outside of window e: %s, n: %s, s: %s", e, n, s);
                return false;
            }
            else if(columnIndex == filePathColumn.mappedIndex){
                String fileUrl = super.getString(filePathColumn.actualIndex);
                // an empty path is treated as available
                boolean exists = (TextUtils.isEmpty(fileUrl))?true:((new File(fileUrl)).exists());
                return exists;
            }
            else {
                return true;
            }
        }
        else {
            return true;
        }
    }

    /* (non-Javadoc)
     * @see android.database.CursorWrapper#getBlob(int)
     */
    @Override
    public byte[] getBlob(int columnIndex) {
        int cCI = getCursorColumnIndex(columnIndex);
        return cCI < 0 ? null : super.getBlob(cCI);
    }

    /* (non-Javadoc)
     * @see android.database.CursorWrapper#getDouble(int)
     */
    @Override
    public double getDouble(int columnIndex) {
        // Current size always goes through getLong so the content-type rules apply.
        if (columnIndex==currentSizeColumn.mappedIndex){
            long size = getLong(columnIndex);
            return size;
        }
        else if (columnIndex==activePercentColumn.mappedIndex){
            int contentType = super.getInt(contentTypeColumn.actualIndex);
            return computeFractionComplete(contentType);
        }
        else {
            // Every other column is read through the client-to-base index map.
            int cCI = getCursorColumnIndex(columnIndex);
            return cCI < 0 ? 0 : super.getDouble(cCI);
        }
    }

    /* (non-Javadoc)
    * @see android.database.CursorWrapper#getFloat(int)
    */
    @Override
    public float getFloat(int columnIndex) {
        if (columnIndex==currentSizeColumn.mappedIndex){
            return getLong(columnIndex);
        }
        else if (columnIndex==activePercentColumn.mappedIndex){
            int contentType = super.getInt(contentTypeColumn.actualIndex);
            return (float)computeFractionComplete(contentType);
        }
        else {
            int cCI = getCursorColumnIndex(columnIndex);
            return cCI < 0 ? 0 : super.getFloat(cCI);
        }
    }

    /**
     * Helper method to compute fraction complete of a given asset.
     *
     * @param contentType the content type of the asset
     * @return a valid value for the complete fraction or 0.0
     */
    private double computeFractionComplete(int contentType) {
        double raw = 0.0;
        // Content type 1 uses byte counts. The expected size is preferred, and the content length
        // is used when it is zero or negative.
        if (contentType==1){
            float total = super.getLong(expectedSizeColumn.actualIndex);
            if (total<=0){
                total = super.getLong(contentLengthColumn.actualIndex);
            }
            if (total>0){
                long curBytes = super.getLong(currentSizeColumn.actualIndex);
                // total is a float, so this is float division, e.g. 250 / 1000 gives 0.25. The
                // result is not clamped, so 1200 / 1000 gives 1.2.
                raw = curBytes/total;
            }
        }
        else if (contentType==4){
            // the active percent column holds the raw bits of a double
            if (activePercentColumn.getActual()>-1){
                CommonUtil.AtomicDouble buf = new CommonUtil.AtomicDouble();
                int mi = this.activePercentColumn.mappedIndex;
                // The stored long comes back unchanged through getLong and is then reinterpreted
                // as a double.
                buf.setRawLongBits(this.getLong(mi,contentType));
                raw = buf.doubleValue();
            }
        }
        // Other content types, a missing total, or a base cursor without the active percent column
        // all give 0.0.
        return raw;
    }

    /* (non-Javadoc)
     * @see android.database.CursorWrapper#getInt(int)
     */
    @Override
    public int getInt(int columnIndex) {
       // Narrowed from long, so sizes above Integer.MAX_VALUE wrap.
       if((columnIndex == currentSizeColumn.mappedIndex)) {
            return (int)getLong(columnIndex);
        }
        else {
            int cCI = getCursorColumnIndex(columnIndex);
            return cCI < 0 ? 0 : super.getInt(cCI);
        }
    }

    /**
     * Use this method to pass in the content type.
     *
     * @param columnIndex the columnIndex value
     * @param contentType the contentType
     * @return the long
     */
    public long getLong(int columnIndex, int contentType) {
        if((columnIndex==currentSizeColumn.mappedIndex)){
            // For content types 1 and 4 the stored size is returned. Other types fall through to
            // the plain read below.
            if (contentType==1) {
                // not downloading...return existing value
                long curBytes = super.getLong(currentSizeColumn.actualIndex);
                CnCLogger.Log.i("Not downloading using current value: %s",curBytes);
                return curBytes;
            }
            else if (contentType==4) {
                long curBytes = super.getLong(currentSizeColumn.actualIndex);
                CnCLogger.Log.i("Returning current size based on database val from downloader: %s",curBytes);
                return curBytes;
            }
        }
        else if ((columnIndex==expectedSizeColumn.mappedIndex)){
            if (contentType==4){
                // Re-enters getLong, which for content type 4 returns the stored current size.
                double curBytes = getLong(currentSizeColumn.mappedIndex);
                long partialCount = super.getLong(hlsFragmentCompletedColumn.actualIndex);
                long totalCount = super.getLong(hlsFragmentCountColumn.actualIndex);
                double total = 0;
                //We can make a rough guess at the estimated size
                if (partialCount>0){
                    // Extrapolates from the fragments done, e.g. 30,000,000 bytes over 10 of 40
                    // fragments gives 120,000,000.
                    total = (curBytes / partialCount) * totalCount;
                }
                long outLong = (long)total;
                CnCLogger.Log.i("Returning expected size based on database calculations: %s",outLong);
                // With no fragments done the estimate is 0. The stored value replaces it only when
                // positive; otherwise the estimate is returned.
                if (outLong <= 0){
                    // fall back to the stored expected size when it is positive
                    long storedLong = super.getLong(getCursorColumnIndex(columnIndex));
                    if(storedLong > 0){
                        outLong = storedLong;
                    }
                }
                return outLong;
            }
        }
        else if (columnIndex == activePercentColumn.mappedIndex) {
            // Returns the raw stored long. For content type 4 these are the bits of a double, not
            // a percentage.
            long fractionLong = super.getLong(activePercentColumn.actualIndex);
            CnCLogger.Log.d("Fraction Complete actual value: %s", fractionLong);
            return fractionLong;
        }
        // Columns and content types without a rule above are read as stored.
        int cCI = getCursorColumnIndex(columnIndex);
        return cCI < 0 ? 0 : super.getLong(cCI);
    }

    /* (non-Javadoc)
     * @see android.database.CursorWrapper#getLong(int)
     */
    @Override
    public long getLong(int columnIndex) {
        // The current row's content type is read on every call.
        return getLong(columnIndex,super.getInt(contentTypeColumn.actualIndex));
    }

    /* (non-Javadoc)
     * @see android.database.CursorWrapper#getShort(int)
     */
    @Override
    public short getShort(int columnIndex) {
        if((columnIndex == currentSizeColumn.mappedIndex)) {
            // Narrowed from long, so large sizes wrap.
            return (short)getLong(columnIndex);
        }
        else {
            int cCI = getCursorColumnIndex(columnIndex);
            return cCI < 0 ? 0 : super.getShort(cCI);
        }
    }

    /* (non-Javadoc)
     * @see android.database.CursorWrapper#getString(int)
     */
    @Override
    public String getString(int columnIndex) {
        int cCI = getCursorColumnIndex(columnIndex);
        String value = cCI < 0 ? null : super.getString(cCI);
        if(playlistColumn.mappedIndex ==columnIndex) {
            //builds a dynamic manifest URL using the content provider authority
            CnCLogger.Log.d("Getting playlist for file: " + value);
            // The playlist value is replaced by a manifest URL built from the stored value, this
            // authority and the asset uuid.
            int offlineFormat = super.getInt(this.subContentTypeColumn.actualIndex);
            long audioBitRate = super.getLong(this.audioBitrateColumn.actualIndex);
            String pathID = super.getString(this.uuidColumn.actualIndex);
            CnCLogger.Log.d("Asset Id is: " + pathID + " and audio bitrate for file is: " + audioBitRate);
            // Offline format 4 picks 6 or 7 depending on whether an audio bitrate is stored.
            if (offlineFormat == 4) {
                if (audioBitRate <= 0)
                {
                    value = CommonUtil.createPlaylistFile("", value, this.authority, pathID, 6);
                } else
                {
                    value = CommonUtil.createPlaylistFile("", value, this.authority, pathID, 7);
                }
            } else {

                // Any other offline format is passed through unchanged.
                value = CommonUtil.createPlaylistFile("", value, this.authority, pathID, offlineFormat);
            }
            CnCLogger.Log.d(getClass().getName(),"Generated dynamic manifest URL: " + value);
        }
        return value;
    }

    /* (non-Javadoc)
     * @see android.database.CursorWrapper#isNull(int)
     */
    @Override
    public boolean isNull(int columnIndex) {
        // Checks the stored value, so computed columns such as the active percent report the
        // stored null state.
        int cCI = getCursorColumnIndex(columnIndex);
        return cCI < 0 || super.isNull(cCI);
    }

    /* (non-Javadoc)
     * @see android.database.CursorWrapper#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        // The client column count, so fillWindow writes exactly the requested columns.
        return clientColumns.length;
    }

    /**
     * Gets the mapped column index based on the column name. This is needed within the cursor wrapper to match up the cursors
     * index to the query index.
     * @param currentColumnName the current column to match
     * @return column index
     */
    protected int getMappedColumnIndex(String currentColumnName) {
        ColumnMapper cm = columnMappers.get(currentColumnName);
        // -1 when the base cursor lacks the name or the client did not request it.
        return (cm != null ? cm.getMapped() : -1);
    }

    /**
     * Get the actual cursor column index.
     * @param columnIndex the mapped column index
     * @return the cursor column index, -1 for a requested name the base cursor lacks
     */
    protected int getCursorColumnIndex(int columnIndex) {
        // No bounds check. An index outside the client columns throws
        // ArrayIndexOutOfBoundsException.
        return (clientIndexMap[columnIndex][0]);
    }

    /* (non-Javadoc)
     * @see android.database.CursorWrapper#getColumnIndex(java.lang.String)
     */
    @Override
    public int getColumnIndex(String columnName) {
        return getMappedColumnIndex(columnName);
    }

    /* (non-Javadoc)
     * @see android.database.CursorWrapper#getColumnIndexOrThrow(java.lang.String)
     */
    @Override
    public int getColumnIndexOrThrow(String columnName) {
        // Follows the Cursor contract of throwing IllegalArgumentException for an unknown name.
        final int index = getColumnIndex(columnName);
        if (index == -1) {
            throw new IllegalArgumentException("Invalid Column " + columnName);

        }
        return index;
    }

    /* (non-Javadoc)
     * @see android.database.CursorWrapper#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex) {
        // Out-of-range indexes return null rather than throwing.
        if((columnIndex < 0) || (columnIndex >= clientColumns.length)) return null;

        final String name = clientColumns[columnIndex];
        return name;       
    }

    /* (non-Javadoc)
     * @see android.database.CursorWrapper#getColumnNames()
     */
    @Override
    public String[] getColumnNames() {
        // Returns the array passed to the constructor, so changes by callers alter this cursor's
        // names.
        return clientColumns;
    }

    /* (non-Javadoc)
     * @see android.database.CrossProcessCursor#fillWindow(int, android.database.CursorWindow)
     */
    @Override
    public void fillWindow(int position, CursorWindow window) {
        // A position equal to the count is allowed; it leaves the window cleared with no rows.
        if (position < 0 || position > getCount()) {
            return;
        }
        // The reference keeps the window alive during the fill and is released in finally.
        window.acquireReference();
        try {
            // Steps back one row so the first moveToNext lands on the requested position.
            moveToPosition(position - 1);
            window.clear();
            window.setStartPosition(position);
            int columnNum = getColumnCount();
            window.setNumColumns(columnNum);
            // Every value is written as a string, including the generated playlist URL.
            while (moveToNext() && window.allocRow()) {
                for (int i = 0; i < columnNum; i++) {
                    String field = getString(i);
                    // The active percent is sent as the formatted fraction, not the stored long.
                    if (this.activePercentColumn.mappedIndex == i){
                        field = formatFractionComplete();
                    }
                    if (field != null) {
                        // A failed put means the window is full. The partial row is freed so no
                        // half-written row remains.
                        if (!window.putString(field, getPosition(), i)) {
                            window.freeLastRow();
                            break;
                        }
                    } else {
                        if (!window.putNull(getPosition(), i)) {
                            window.freeLastRow();
                            break;
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            //possible fill window beyond limit of rows, ignore
        } finally {
            window.releaseReference();
        }
    }

    /* (non-Javadoc)
     * @see android.database.CrossProcessCursor#getWindow()
     */
    @Override
    public CursorWindow getWindow() {
        // No window is held, so callers must use fillWindow.
        return null;
    }

    /* (non-Javadoc)
     * @see android.database.CrossProcessCursor#onMove(int, int)
     */
    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // Accepts every move.
        return true;
    }

}
