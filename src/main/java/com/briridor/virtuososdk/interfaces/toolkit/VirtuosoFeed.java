/*
 * Holds a feed's download settings (item cap, bit rate, delete flags, pending flag, type and
 * sequencing) and moves them between three forms: a Parcel, a database Cursor row and
 * ContentValues for writing back. The no-argument constructor sets defaults, which the Cursor
 * constructor then overwrites from the row. The Parcel constructor does not call this(), so every
 * field it has comes from readFromParcel. writeToParcel and readFromParcel must keep the same
 * field order, each after the FeedBase part. Creation and update times are whole seconds since
 * 1970.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.briridor.virtuososdk.internal.interfaces.IFeed;

/**
 * Public class representing feed.
 */
public class VirtuosoFeed extends FeedBase implements IFeed
{
    long    creationTime;       // creation time in sec since 1970
    long    updateTime;         // last update time in sec
    int     maxItems;
    int     maxBitRate;
    /**
     * Kept as 1 or 0 by setAutoDelete, but getAutoDelete reads any positive value as true.
     */
    int     deleteItems;        // Boolean
    /**
     * A flag stored as an int; getHasPendingItems reads any positive value as pending.
     */
    int     pendingItems;
    String  feedType;
    boolean autoDeleteAfterDownload;
    boolean downloadInSequence;

    public VirtuosoFeed()
    {
        super(5, 5);
        // Dividing milliseconds by 1000 gives whole seconds; the update time starts equal to the
        // creation time.
        creationTime    = System.currentTimeMillis()/1000;
        updateTime      = creationTime;
        // Integer.MAX_VALUE stands for no cap, the same value setMaxItems stores for zero or
        // negative input.
        maxItems        = Integer.MAX_VALUE;
        maxBitRate      = 1;
        deleteItems     = 1;
        pendingItems    = 0;
        setAutoDeleteAfterDownload(true);
        setDownloadInSequence(true);
    }

    public VirtuosoFeed(String aFeedUUID)
    {
        this();
        feedUuid = aFeedUUID;
    }

    VirtuosoFeed(Cursor cursor)
    {
        this();
        // loadFromCursor sets every field the defaults above set, plus id from the row's _id
        // column.
        loadFromCursor(cursor);
    }

    public VirtuosoFeed(Parcel in)
    {
        // Fields are filled only by the parcel read, not by the defaults in the no-argument
        // constructor.
        readFromParcel(in);
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        // The FeedBase fields come first, in the same order writeToParcel writes them.
        super.readFromParcel(parcel);
        creationTime 	= parcel.readLong();
        updateTime 	    = parcel.readLong();
        maxItems        = parcel.readInt();
        maxBitRate      = parcel.readInt();
        deleteItems     = parcel.readInt();
        pendingItems    = parcel.readInt();
        feedType        = readStringProperty(parcel);
        // Booleans travel as ints, so only 1 reads back as true and any other value reads as
        // false.
        setAutoDeleteAfterDownload(parcel.readInt() == 1);
        setDownloadInSequence(parcel.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel out, int flag)
    {
        super.writeToParcel(out, flag);
        out.writeLong(creationTime);
        out.writeLong(updateTime);
        out.writeInt(maxItems);
        out.writeInt(maxBitRate);
        out.writeInt(deleteItems);
        out.writeInt(pendingItems);
        writeStringProperty(out, feedType);
        out.writeInt(autoDeleteAfterDownload ? 1 : 0);
        out.writeInt(downloadInSequence ? 1 : 0);
    }

    void loadFromCursor(Cursor cursor)
    {
        id                  = cursor.getInt(cursor.getColumnIndex("_id"));
        creationTime        = cursor.getLong(cursor.getColumnIndex("creationTime"));
        // This column key must match the one getContentValues writes, or updates and reads use
        // different columns.
        updateTime          = cursor.getLong(cursor.getColumnIndex("udpateTime"));
        maxBitRate          = cursor.getInt(cursor.getColumnIndex("bitRate"));
        maxItems            = cursor.getInt(cursor.getColumnIndex("maxItems"));
        deleteItems         = cursor.getInt(cursor.getColumnIndex("deleteItems"));
        pendingItems        = cursor.getInt(cursor.getColumnIndex("pendingItems"));
        feedUuid            = cursor.getString(cursor.getColumnIndex("feedUuid"));
        feedType            = cursor.getString(cursor.getColumnIndex("feedType"));
        setAutoDeleteAfterDownload(cursor.getInt(cursor.getColumnIndex("deleteItemsAfter"))==1);
        setDownloadInSequence(cursor.getInt(cursor.getColumnIndex("downloadSequentially"))==1);
    }

    /**
     * Set Auto-Delete behavior for the feed<br><br>
     *
     * @param deleteAfter <ul>
     *                    <li>{@code false} : assets are deleted prior</li>
     *                    <li>{@code true} : assets are deleted after download (default)</li>
     *                    </ul>
     */
    public void setAutoDeleteAfterDownload(boolean deleteAfter){
        autoDeleteAfterDownload = deleteAfter;
    }

    /**
     * Always the inverse of the after-download flag, so exactly one of getAutoDeletePrior and
     * getAutoDeleteAfter is true.
     */
    public boolean getAutoDeletePrior(){
        return !autoDeleteAfterDownload;
    }

    public boolean getAutoDeleteAfter(){
        return autoDeleteAfterDownload;
    }

    @Override
    public boolean getDownloadInSequence() {
        return downloadInSequence;
    }

    @Override
    public void setDownloadInSequence(boolean downloadInSequence) {
        this.downloadInSequence = downloadInSequence;
    }

    @Override
    public long getCreationTime()
    {
        return creationTime;
    }

    @Override
    public long getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdated()
    {
        // Uses the same seconds unit as creationTime, so the two can be compared directly.
        updateTime = System.currentTimeMillis()/1000;
    }

    @Override
    public int getMaxItems()
    {
        return maxItems;
    }

    @Override
    public void setMaxItems(int aMaxItems)
    {
        // Zero or negative means unlimited: setMaxItems(0) stores Integer.MAX_VALUE, while
        // setMaxItems(10) stores 10.
        maxItems = aMaxItems <= 0 ? Integer.MAX_VALUE : aMaxItems;
    }

    @Override
    public int getMaxBitRate()
    {
        return maxBitRate;
    }

    @Override
    public void setMaxBitRate(int aBitRate)
    {
        maxBitRate = aBitRate;
    }

    @Override
    public boolean getAutoDelete()
    {
        return deleteItems > 0;
    }

    @Override
    public void setAutoDelete(boolean aDeleteItems)
    {
        deleteItems = aDeleteItems ? 1 : 0;
    }

    @Override
    public boolean getHasPendingItems()
    {
        return pendingItems > 0;
    }

    @Override
    public void setHasPendingItems(boolean aHasPendingItems)
    {
        // The boolean collapses to 1 or 0 here, which is what getContentValues stores in the
        // pendingItems column.
        pendingItems = aHasPendingItems ? 1 : 0;
    }

    @Override
    public boolean isNew()
    {
        // A feed counts as new while id is zero or negative; loadFromCursor fills id from the
        // row's _id column.
        return id <= 0;
    }

    public ContentValues getContentValues()
    {
        // id is not put into the values; every other key matches a column that loadFromCursor
        // reads back.
        ContentValues values = new ContentValues();
        values.put("creationTime",  			creationTime);
        values.put("udpateTime",     		updateTime);
        values.put("deleteItems",     		deleteItems);
        values.put("bitRate", 	     	 	maxBitRate);
        values.put("maxItems", 	     	 	maxItems);
        values.put("pendingItems", 	     	pendingItems);
        values.put("feedUuid", 	     		feedUuid);
        values.put("feedType", 	     		feedType);
        // Booleans are stored as 1 or 0, and loadFromCursor treats only 1 as true.
        values.put("deleteItemsAfter",       autoDeleteAfterDownload ? 1 : 0);
        values.put("downloadSequentially",   downloadInSequence ? 1 : 0);
        return values;
    }

    @Override
    public String getFeedType()
    {
        return feedType;
    }

    @Override
    public void setFeedType(String feedType)
    {
        this.feedType = feedType;
    }
}
