package com.briridor.virtuososdk.database.impl.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.briridor.virtuososdk.utility.CommonUtil;

/**
 * Reads and writes the registry's named values through the content provider.
 */
public class RegistryInstance {

    private final ContentResolver resolver;
    private final Uri uri;

    public RegistryInstance(ContentResolver resolver, String authority) {
        this.resolver = resolver;
        this.uri = Registry.RegistryColumns.CONTENT_URI(authority);
    }

    /**
     * @return the value stored under the name, or null
     */
    public String get(String name) {
        Cursor c = resolver.query(uri, new String[]{Registry.RegistryColumns.VALUE},
                Registry.RegistryColumns.NAME + "=?", new String[]{name}, null);
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Stores the value under the name, replacing any earlier one.
     */
    public void set(String name, String value) {
        ContentValues values = new ContentValues();
        values.put(Registry.RegistryColumns.VALUE, value);
        if (resolver.update(uri, values, Registry.RegistryColumns.NAME + "=?", new String[]{name}) <= 0) {
            values.put(Registry.RegistryColumns.NAME, name);
            resolver.insert(uri, values);
        }
    }

    /**
     * @return the folder downloads are stored under
     */
    public String GetRegistryBaseDestinationPath(Context context, Settings settings) {
        return CommonUtil.Directory.getExpectedMediaPath(context, settings.getDestinationPath(), settings.destinationPathIsAbsolute());
    }

    /**
     * @return the folder downloaded adverts are stored under
     */
    public String GetRegistryAdvertDestinationPath(Context context, Settings settings) {
        return CommonUtil.Directory.getAdMediaRoot(context, settings.getDestinationPath(), settings.destinationPathIsAbsolute());
    }
}
