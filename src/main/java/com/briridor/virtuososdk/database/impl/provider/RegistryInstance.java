package com.briridor.virtuososdk.database.impl.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.briridor.virtuososdk.utility.CommonUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reads and writes the registry's named values through the content provider.
 */
public class RegistryInstance {

    private static final Lock LOCK = new ReentrantLock();

    protected final ContentResolver contentResolver;
    protected final String authority;
    /** Held while values are changed. */
    protected final Lock mutex = LOCK;

    public RegistryInstance(ContentResolver resolver, String authority) {
        this.contentResolver = resolver;
        this.authority = authority;
    }

    /**
     * @return the value stored under the name, or null
     */
    public String get(String name) {
        Cursor c = contentResolver.query(Registry.RegistryColumns.CONTENT_URI(authority), new String[]{Registry.RegistryColumns.VALUE},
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
        mutex.lock();
        try {
            ContentValues values = new ContentValues();
            values.put(Registry.RegistryColumns.NAME, name);
            values.put(Registry.RegistryColumns.VALUE, value);
            contentResolver.insert(Registry.RegistryColumns.CONTENT_URI(authority), values);
        } finally {
            mutex.unlock();
        }
    }

    /**
     * Stores each value of the bundle under its key.
     */
    public void updateValues(Bundle data) {
        for (String key : data.keySet()) {
            Object value = data.get(key);
            set(key, value == null ? null : value.toString());
        }
    }

    /**
     * Removes the values named by the keys of the bundle.
     */
    public void removeValues(Bundle keys) {
        mutex.lock();
        try {
            for (String key : keys.keySet()) {
                contentResolver.delete(Registry.RegistryColumns.CONTENT_URI(authority), Registry.RegistryColumns.NAME + "=?", new String[]{key});
            }
        } finally {
            mutex.unlock();
        }
    }

    /**
     * @return every stored value by name
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        Cursor c = contentResolver.query(Registry.RegistryColumns.CONTENT_URI(authority),
                new String[]{Registry.RegistryColumns.NAME, Registry.RegistryColumns.VALUE}, null, null, null);
        try {
            while (c != null && c.moveToNext()) {
                bundle.putString(c.getString(0), c.getString(1));
            }
        } finally {
            if (c != null) c.close();
        }
        return bundle;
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
