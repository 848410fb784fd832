package com.briridor.virtuososdk.subscriptions;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.briridor.virtuososdk.database.impl.provider.Registry;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

/**
 * Subscriptions registry table wrapper providing specific accessor constants and helpers
 * for subscription client specific overrides.
 */
public class SubscriptionsSettings extends RegistryInstance
{
    /**
     * These three registry names are the subscription overrides. getBundle, resetDevice and reset
     * all work on this same set.
     */
    public final static String MAX_ITEMS = "max_items";
    public final static String CAN_DELETE = "can_delete";
    public final static String BITRATE = "bitrate";

    public SubscriptionsSettings(ContentResolver cr, String aAuthority)
    {
        super(cr, aAuthority);
    }
    
    /**
     * Get the max items override value as a string
     * @return Max items as string
     */
    public String maxItems()
    {
        return super.get(MAX_ITEMS);
    }
    
    /**
     * Get the can delete override value as a string
     * @return Can delete as string
     */
    public String canDelete(int dummy)
    {
        return super.get(CAN_DELETE);
    }
    
    /**
     * Get the bitrate override value as a string
     * @return Bitrate as string
     */
    public String bitrate()
    {
        return super.get(BITRATE);
    }
    
    public SubscriptionsSettings setMaxItems(String items)
    {
        super.set(MAX_ITEMS, items);
        return this;
    }
    
    public SubscriptionsSettings setCanDelete(String can)
    {
        super.set(CAN_DELETE, can);
        return this;
    }
    
    public SubscriptionsSettings setBitrate(String rate)
    {
        super.set(BITRATE, rate);
        return this;
    }
    
    public void update(Bundle data)
    {
        super.updateValues(data);
    }

    /**
     * Get the subscription override values stored in the registry
     * 
     * @return Bundle containing the subscription registry elements
     */
    @Override
    public Bundle getBundle()
    {
        // Only names present in the registry appear in the bundle. A query error is logged and
        // leaves the bundle empty or partly filled.
        Bundle bdl = new Bundle();
        
        String[] projection = new String[] {"name", "value"};
        String nameSelection = "name=? OR name=? OR name=?";
        String[] selectionArgs = new String[]{MAX_ITEMS, CAN_DELETE, BITRATE};
        
        Uri RegistryUri = Registry.RegistryColumns.CONTENT_URI(authority);
        Cursor c = null;
        try
        {
            c = contentResolver.query(RegistryUri, projection, nameSelection, selectionArgs, null);
            if(c != null)
            {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                c.moveToFirst();
                while(!c.isAfterLast())
                {
                    // Column 0 is the name and column 1 is the value, following the projection
                    // order.
                    bdl.putString(c.getString(0), c.getString(1));
                    c.moveToNext();
                }
            }
        } catch (Exception ex)
        {
            CnCLogger.Log.d("backplane getBundle exception: ", ex);
        }
        finally
        {
            if(c != null)
            {
                c.close();
                c = null;
            }
        }
        return bdl;
    }
    
    /**
     * Removes the subscription values from the registry.
     */
    public void resetDevice()
    {
        // Goes through the inherited removeValues with the same char for each name, whereas reset
        // deletes the rows directly.
        Bundle values = new Bundle();
        values.putChar(MAX_ITEMS, 'r');
        values.putChar(CAN_DELETE, 'r');
        values.putChar(BITRATE, 'r');
        removeValues(values);
    }
    
    
    /**
     * Deletes the subscription override values from the registry.
     */
    public void reset()
    {
        // The rows are deleted outright, so getBundle afterwards returns none of these three
        // names.
        deleteValues("name=? OR name=? OR name=?", new String[]{MAX_ITEMS, CAN_DELETE, BITRATE});
    }

    private void deleteValues(String aSelection, String[] aSelectionArgs)
    {
        try
        {
            // A failed lock is only logged, and the delete still runs.
            mutex.lock();
        } catch (Exception e)
        {
            CnCLogger.Log.e("Lock Failed in registry doReset", e);
        }
        try
        {
            // Only IllegalArgumentException is caught here. Other exceptions propagate after the
            // finally block has unlocked.
            contentResolver.delete(Registry.RegistryColumns.CONTENT_URI(authority), aSelection, aSelectionArgs);
        } catch (IllegalArgumentException e)
        {
            CnCLogger.Log.e("removeOverrideValues(): delete issue ", e);
        }
        finally
        {
            try
            {
                mutex.unlock();
            } catch (Exception e)
            {
                CnCLogger.Log.e("removeOverrideValues(): Exception unlocking mutex.  Gracefully handled and reported for tracking.", e);
            }
        }
    }
}
