/*
 * Stores an ad impression record through the app's content provider and works out the URL to
 * report for it. A record comes from one of three constructors: a type and row id for impressions
 * whose URL lives in another row, a tracker string for server impressions, or a provider cursor
 * row, which loadAll builds for every stored row. save inserts or updates depending on dbId, and
 * delete acts only after a save or load has set it. getUrl fills the URL lazily from the linked
 * row.
 */
package com.briridor.virtuososdk.ads;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.briridor.virtuososdk.database.impl.provider.AdImpression;
import com.briridor.virtuososdk.database.impl.provider.AdTrackingBeacon;
import com.briridor.virtuososdk.database.impl.provider.Advert;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoAdManager;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad impression record stored in the content provider
 */
public class VirtuosoAdImpression
{
	/**
	 * -1 marks a record not yet in the provider; save, delete and getContentValues treat any value
	 * not above zero as unsaved.
	 */
	private int dbId = -1;
    private ContentResolver contentResolver;
    private String authority;
	
	private int impressionType;
	private int impressionId;
	private long sentTime;
    private String url;
	
	private VirtuosoAdImpression(ContentResolver resolver, String authority)
	{
        contentResolver = resolver;
        this.authority = authority;
	}
	
	/**
	 * The url is left null so that the first getUrl call looks it up from the row that id points
	 * to.
	 */
	public VirtuosoAdImpression(int ordinal, int id, ContentResolver resolver, String authority) 
	{
        this(resolver, authority);
		impressionType = ordinal;
		impressionId = id;
		sentTime = System.currentTimeMillis();
		url = null;
	}

    public VirtuosoAdImpression(String tracker, ContentResolver resolver, String authority) 
    {
        this(resolver, authority);
        // server impression
        impressionType = VirtuosoAdManager.SERVER_TYPE;
        impressionId = -1;
        sentTime = System.currentTimeMillis();
        url = tracker;
    }
    
	/**
	 * Reads only the current row, so the caller positions and closes the cursor; the projection
	 * must include all five columns read here.
	 */
	public VirtuosoAdImpression(Cursor cursor, ContentResolver resolver, String authority) 
    {
        this(resolver, authority);
		dbId = cursor.getInt(cursor.getColumnIndex("_id"));
		impressionType = cursor.getInt(cursor.getColumnIndex("impType"));
		impressionId = cursor.getInt(cursor.getColumnIndex("impId"));
		sentTime = cursor.getLong(cursor.getColumnIndex("senttime"));
        url = cursor.getString(cursor.getColumnIndex("url"));
	}

	/**
	 * Load all the ad impression data into memory. Does NOT process the data.
	 * @return the stored ad impressions
	 */
	static List<VirtuosoAdImpression> loadAll()
	{
		List<VirtuosoAdImpression> data = new ArrayList<VirtuosoAdImpression>();
		
		final Context context = CommonUtil.getApplicationContext();
		final ContentResolver resolver = context.getContentResolver();
        final String authority = CommonUtil.getAuthority(context);
		Cursor c = null;
        try
        {
            // With no selection, every stored impression row is returned.
            c = resolver.query(AdImpression.Columns.CONTENT_URI(authority), AdImpression.DEFAULT_PROJECTION, null, null, null);
            if (c != null)
            {
                for (boolean hasItem = c.moveToFirst(); hasItem; hasItem = c.moveToNext())
                    data.add(new VirtuosoAdImpression(c, resolver, authority));
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when building a record throws.
            if (c != null && !c.isClosed())
                c.close();
        }
		
		return data;
	}
	
	/**
	 * Save to the DB
	 */
	public void save()
	{
	    if (dbId > 0)
	    {
	        // An update count other than one is only logged, so a missing row does not stop the
	        // caller.
	        int rows = contentResolver.update(ContentUris.withAppendedId(AdImpression.Columns.CONTENT_URI(authority), dbId), getContentValues(), null, null);
	        if (rows != 1)
	            CnCLogger.Log.w("Could not update ad impression");
	    }
	    else
	    {
	        // data saved into database. Record the details
	        try {
	            // The new id is read from the second path segment, so a returned path with
	            // segments [table, "42"] sets dbId to 42; a null uri leaves dbId at -1 and the
	            // next save inserts again.
	            Uri uri = contentResolver.insert(AdImpression.Columns.CONTENT_URI(authority), getContentValues());
	            if (uri != null)
	               dbId = Integer.parseInt(uri.getPathSegments().get(1));
	        }
	        catch (NumberFormatException ex)
	        {
	            CnCLogger.Log.w("Caught error parsing dbid from ad impression");
	        }
	    }

	}
	
	/**
	 * Delete from the DB
	 */
	public void delete()
	{
	    if (dbId > 0)
	    {
	        int rows = contentResolver.delete(ContentUris.withAppendedId(AdImpression.Columns.CONTENT_URI(authority), dbId), null, null);
	        if (rows != 1)
	            CnCLogger.Log.w("Could not delete ad impression");
	    }
	}
	
	public ContentValues getContentValues()
	{
	    ContentValues values = new ContentValues();
        // _id is sent only for saved records, so an insert lets the provider assign it.
        if (dbId > 0)
            values.put("_id", dbId);
        values.put("impType", impressionType);
        values.put("impId", impressionId);
        values.put("senttime", sentTime);
        values.put("url", url);

        return values;
	}
	
	public int getImpressionType() 
	{
		return impressionType;
	}

	public int getImpressionId() 
	{
		return impressionId;
	}

	public String getUrl()
	{
        // Only null triggers a lookup; an empty url is returned as it is.
        if (url == null)
            loadUrl();
	    return url;
	}
	
	private boolean loadUrl() 
	{
	    if (TextUtils.isEmpty(url))
	    {
	        Uri uri;
	        String[] columns;
	        
	        // Impression and tracking types read the url of a beacon row, while the error type
	        // reads the error column of an advert row.
	        switch (impressionType)
	        {
	        case VirtuosoAdManager.IMPRESSION_TYPE:
	        case VirtuosoAdManager.TRACKING_TYPE:
	            uri = ContentUris.withAppendedId(AdTrackingBeacon.Columns.CONTENT_URI(authority), impressionId);
	            columns = new String[] {"_id", "url"};
	            break;
	        case VirtuosoAdManager.ERROR_TYPE:
	            uri = ContentUris.withAppendedId(Advert.Columns.CONTENT_URI(authority), impressionId);
	            columns = new String[] {"_id", "error"};
	            break;
	        case VirtuosoAdManager.SERVER_TYPE:
                // Falls through to default, so a server record without a url returns false and
                // keeps url null.
                CnCLogger.Log.e("Server impression missing url");
	        default:
	            return false;
	        }
	        
	        Cursor c = null;
	        try
	        {
	            c = contentResolver.query(uri, columns, null, null, null);
	            if (c != null)
	            {
	                // Index 1 is the second projected column, which is either url or error.
	                if (c.moveToFirst())
	                    url = c.getString(1);
	            }
                // When no row matches, url stays null and the next getUrl call queries again.
                return !TextUtils.isEmpty(url);
	        }
	        catch (Exception ex)
	        {
	            // After logging, control reaches the final return, which reports false unless url
	            // was already set.
	            CnCLogger.Log.w("Caught exception loading url", ex);
	        }
	        finally
	        {
	            if (c != null && !c.isClosed())
	                c.close();
	        }
	    }
        return !TextUtils.isEmpty(url);
	}
}
