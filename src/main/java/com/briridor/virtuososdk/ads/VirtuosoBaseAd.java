package com.briridor.virtuososdk.ads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.briridor.virtuososdk.database.impl.provider.Advert;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 * Base class of various ad formats
 */
public class VirtuosoBaseAd 
{
	/**
	 * The content provider row id. Used for updating
	 */
	protected int dbId;
    
	/**
	 * The id of the asset this ad relates to
	 */
	protected int assetId;
	
	/**
	 * Ad Id
	 */
	protected String adId;
	
	/**
	 * Ad System
	 * Name of the ad delivery system
	 */
	protected String adSystem;
	
	/**
	 * Ad Title
	 */
	protected String title;
	
	/**
	 * Ad Description
	 */
	protected String description;
	
	/**
	 * Ad position in the VAST/VMAP URI
	 */
	protected int adPosition;
	
	/**
	 * URL responsible for the VAST XML response for this ad
	 */
	protected String url;
	
    /**
     * Ad modify time
     */
    protected long modifyTime;
    
    /**
     * Ad refresh time
     */
    protected long refreshTime;
	
	/**
	 * Collection of AdScheduling data
	 */
	protected VirtuosoAdScheduling adScheduling;
	
    protected ContentResolver contentResolver;
    protected String authority;

	public VirtuosoBaseAd()
	{
        final Context context = CommonUtil.getApplicationContext();
		contentResolver = context.getContentResolver();
        authority = CommonUtil.getAuthority(context);
		adScheduling = new VirtuosoAdScheduling();
		dbId = -1;
	}

    public VirtuosoBaseAd(Cursor c)
    {
        this();
        loadFromCursor(c);
    }
	
	/**
	 * Load the base values from a cursor
	 */
	protected void loadFromCursor(Cursor c)
	{
        // Columns are looked up by name, so this depends on the cursor's projection containing
        // every name read below.
        dbId = c.getInt(c.getColumnIndex("_id"));
        assetId = c.getInt(c.getColumnIndex("assetid"));
        adId = c.getString(c.getColumnIndex("adid"));
        adPosition = c.getInt(c.getColumnIndex("seq"));
        adSystem = c.getString(c.getColumnIndex("adsystem"));
        title = c.getString(c.getColumnIndex("title"));
        description = c.getString(c.getColumnIndex("descript"));
        url = c.getString(c.getColumnIndex("url"));
        modifyTime = c.getLong(c.getColumnIndex("modifyTime"));
        refreshTime = c.getLong(c.getColumnIndex("refreshTime"));

        adScheduling.timeOffset = c.getString(c.getColumnIndex("timeOffset"));
        adScheduling.breakType = c.getString(c.getColumnIndex("breakType"));
        adScheduling.breakId = c.getString(c.getColumnIndex("breakId"));
        adScheduling.repeatAfter = c.getString(c.getColumnIndex("repeatAfter"));
        adScheduling.adSourceId = c.getString(c.getColumnIndex("sourceId"));
        // Only a stored value of 1 counts as true; anything else reads as false.
        adScheduling.allowMultiple = c.getInt(c.getColumnIndex("allowMulti")) == 1;
        adScheduling.followRedirects = c.getInt(c.getColumnIndex("followRedirects")) == 1;
        adScheduling.vmapTracking = c.getString(c.getColumnIndex("vmapTracking"));
	}
	
    public void persist() 
    {
        // A positive id means the row exists and is updated. Otherwise a new row is inserted, and
        // its id is taken from the returned URI.
        if (getId() > 0)
        {
            // Only the update path stamps modifyTime. An insert keeps the current value, which is
            // 0 for an ad created with the no-argument constructor.
            updateModifyTime();
            int rows = contentResolver.update(ContentUris.withAppendedId(Advert.Columns.CONTENT_URI(authority), getId()), getContentValues(), null, null);
            // The in-memory modifyTime has already changed even when no row was updated; the
            // failure is only logged.
            if (rows <= 0)
            {
                CnCLogger.Log.w("Could not update advert details");
                return;
            }
        }
        else
        {
            Uri uri = contentResolver.insert(Advert.Columns.CONTENT_URI(authority), getContentValues());
            if (uri != null)
            {
                CnCLogger.Log.d("insert " + uri);
                // Takes the second path segment as the row id. A non-numeric segment throws
                // NumberFormatException to the caller, because nothing here catches it.
                setId(Integer.parseInt(uri.getPathSegments().get(1)));
            }
        }
    }

    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        // _id is included only for saved rows, so the provider picks the id on insert.
        if (dbId > 0)
            values.put("_id", dbId);
        values.put("adid", adId);
        values.put("assetid", assetId);
        values.put("seq", adPosition);
        values.put("adsystem", adSystem);
        values.put("title", title);
        values.put("descript", description);
        values.put("url", url);
        values.put("modifyTime", modifyTime);
        values.put("refreshTime", refreshTime);
        values.put("timeOffset", adScheduling.timeOffset);
        values.put("breakType", adScheduling.breakType);
        values.put("breakId", adScheduling.breakId);
        values.put("repeatAfter", adScheduling.repeatAfter);
        values.put("sourceId", adScheduling.adSourceId);
        // Booleans go in as Boolean values; loadFromCursor treats a stored 1 as true.
        values.put("allowMulti", adScheduling.allowMultiple);
        values.put("followRedirects", adScheduling.followRedirects);
        values.put("vmapTracking", adScheduling.vmapTracking);

        return values;
    }

	/**
	 * Gets the id as specified in the adId tag of the Ad
	 * For a wrapper element, it's the adid of the inner inlineads you're looking for
	 */
	public String getAdId()
	{ 
		return adId; 
	}
	/**
	 * Returns the specified ad system
	 * @return ad system
	 */
	public String getAdSystem()
	{ 
		return adSystem; 
	}
	/**
	 * Returns the specified title of the ad
	 * @return ad title
	 */
	public String getTitle()
	{ 
		return title; 
	}
	/**
	 * Returns the specified description of the ad
	 * @return ad description
	 */
	public String getDescription()
	{ 
		return description; 
	}

	/**
	 * Position in the full ad pod. So if this is ad 2 of 3, returns 2
	 * @return the position of this ad in all ads returned by the call to VAST/VMap
	 */
	public int getAdPosition()
	{ 
		return adPosition; 
	}
	/**
	 * The internal ID for the database.
	 * Maps to the "_id" field in the content provider
	 */
	public int getId()
	{
		return dbId;
	}

    /**
     * Changing the id changes where persist() writes. A positive value makes it update that row
     * instead of inserting.
     */
    public void setId(int aId)
    {
        dbId = aId;
    }

    public long getModifyTime()
    {
        return modifyTime;
    }
    
    public void updateModifyTime()
    {
        modifyTime = System.currentTimeMillis();
    }
    
    public long getRefreshTime()
    {
        return refreshTime;
    }

    /**
     * Stores the given time as is, with no check against modifyTime.
     */
    public void updateRefreshTime(long time)
    {
        refreshTime = time;
    }

    /**
     * Sets the ad scheduling for this ad
     * 
     */
    public void setAdScheduling(VirtuosoAdScheduling aScheduling)
    {
    	adScheduling = aScheduling;
    }

    /**
     * Returns the ad scheduling for this ad
     * @return adscheduling
     */
    public VirtuosoAdScheduling getAdScheduling()
    {
    	return adScheduling;
    }

    public long calculateDefaultRefreshTime() {
        // 12 hours after the last modification
        return modifyTime + 43200000L;
    }

}
