/*
 * Keeps one row of key/value data from a content provider, cached in memory and kept in step with
 * the provider. ensureLoaded runs the subclass fetch until the loaded flag is set. load reads the
 * first row at the subclass URI into values, or writes defaults when the provider returns no rows,
 * then registers an observer that reloads on each change. Changes are staged in pendingValues and
 * written by persistValues, which inserts when no "_id" is known and otherwise updates by "_id".
 * The loading and persisting methods synchronize on the instance, so an observer reload cannot
 * interleave with a write.
 */
package com.briridor.virtuososdk.database.impl.provider;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.lang.ref.WeakReference;

import com.briridor.virtuososdk.internal.interfaces.IPersistable;
import com.briridor.virtuososdk.internal.interfaces.IResettable;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

/* package */ abstract class ProviderPersistable implements IPersistable, IResettable{

    /**
     * values mirrors the stored row, including "_id" once it is known, while pendingValues holds
     * changes that have not yet been written.
     */
    protected ContentValues values = new ContentValues();
    protected ContentValues pendingValues = new ContentValues();
    protected SettingsObserver observer = null;
    protected final Context context;
    protected final String authority;
    protected boolean loaded = false;
    protected boolean persistFailed = false;

    public ProviderPersistable(Context context, String authority) {
        this.authority = authority;
        // A null context falls back to the application context, so later getContentResolver calls
        // always have one.
        this.context = context != null ? context : CommonUtil.getApplicationContext();
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters the observer so the resolver does not keep notifying it after this object is
        // collected.
        if ( observer != null ) {
            observer.unregister();
            observer= null;
        }
        super.finalize();
    }

    /**
     * Resets this content back to defaults and persists it.
     *
     * @return updated DBObject
     */
    @Override
    public synchronized IPersistable reset() {
        setDefaults();
        persist();
        return this;
    }
    abstract String[] getProjection();
    abstract void fetch();
    abstract void setDefaults();
    abstract Uri getContentUri(String authority);

    protected synchronized boolean ensureLoaded() {

        // A failed fetch is only logged and leaves loaded false, so the next call tries again.
        if ( !loaded ) {
            try {
                fetch();
            } catch (Exception e) {
                CnCLogger.Log.w(ProviderPersistable.class.getName(),
                        "isLoaded: Error loading content");
            }
        }

        return loaded && values != null;
    }

    protected synchronized void load() {

        ContentResolver resolver = context.getContentResolver();
        Uri uri = getContentUri(authority);
        Cursor cursor = null;
        ContentProviderClient providerClient = null;
        try {
            providerClient = resolver.acquireContentProviderClient(uri);
            // With no provider for the URI, this returns with loaded still false and the old
            // observer left in place.
            if (providerClient == null) {
                return;
            }
            cursor = providerClient.query(uri, getProjection(), null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                // use stored values
                cursor.moveToFirst();
                // Clearing first stops columns from an earlier row from surviving, and only the
                // first row of the cursor is used.
                values.clear();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
            } else {
                // make sure we set a default in place
                setDefaults();
                // then persist them
                persistValues(context);
            }

            // The observer is registered before loaded is set, so changes that arrive right after
            // loading still trigger a reload.
            SettingsObserver newObserver = new SettingsObserver(context, this, resolver, uri);
            if (observer != null) {
                observer.unregister();
                observer = null;
            }
            observer = newObserver;
            loaded = true;
        } catch (Exception e) {
            // Any exception leaves loaded unchanged, and the finally block still closes the cursor
            // and releases the client.
            CnCLogger.Log.d(Settings.class.getName(), "load exception: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if ( providerClient != null ) {
                providerClient.release();
            }
        }
    }

    protected synchronized boolean persistValues(Context context) {
        if (pendingValues.size() > 0) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = getContentUri(authority);
            // Pending changes are merged into values before writing, so the in-memory copy shows
            // them even if the write fails.
            values.putAll(pendingValues);
            boolean updated = false;
            ContentProviderClient client = null;

            try {
                client = resolver.acquireContentProviderClient(uri);
                if ( client != null ) {
                    // With no "_id", the row is inserted and its id is taken from the returned
                    // URI; for example, a URI ending in /7 stores _id 7, and later writes use the
                    // selection "_id=7".
                    if ( !values.containsKey("_id") ) {
                        Uri result = client.insert(uri, values);
                        if (result == null) {
                            CnCLogger.Log.w(Settings.class.getName(), "Failed to insert settings, null id");
                        } else {
                            String id = result.getLastPathSegment();
                            values.put("_id", Integer.parseInt(id));
                            updated = true;
                        }
                    } else {
                        String selection = "_id=" + values.getAsInteger("_id");
                        // Only the staged columns are sent, and the write counts as successful
                        // only if at least one row changed.
                        updated = client.update(uri, pendingValues, selection, null) > 0;
                    }
                }
                if (updated) {
                    // On failure the pending values are kept, so the next persistValues call
                    // retries them.
                    pendingValues.clear();
                }

            } catch (Exception e ) {
                CnCLogger.Log.w(ProviderPersistable.class.getSimpleName(), "Failed to persist values: ", e);
            } finally {
                if ( client != null ) {
                    client.release();
                }
            }
            if ( !updated ) {
                persistFailed = true;
            }
            return updated;
        } else {
            // Nothing pending counts as success, and no provider call is made.
            return true;
        }
    }

    /**
     * A simple content observer that reloads the content when the provider data changes.
     */
    private static class SettingsObserver extends ContentObserver {


        /**
         * A weak reference keeps the registered observer from holding its owner in memory.
         */
        private final WeakReference<ProviderPersistable> ownerRef;
        private Context context;

        public SettingsObserver(Context context, ProviderPersistable owner, ContentResolver resolver, Uri uri) {
            // No Handler is given, so onChange runs on whatever thread delivers the notification,
            // and descendant URIs are observed too.
            super(null);
            this.context = context;
            this.ownerRef = new WeakReference<>(owner);
            resolver.registerContentObserver(uri, true, this);
        }

        public void unregister() {

            try {

                // Exceptions are swallowed, so unregistering again from finalize or onChange does
                // no harm.
                context.getContentResolver().unregisterContentObserver(this);

            } catch ( Exception ignored) {
                // Already unregistered, so just continue
            }

        }

        @Override
        public void onChange(boolean selfChange) {
            ProviderPersistable current = ownerRef.get();
            if (current == null) {
                // Once the owner has been collected, the observer removes itself.
                unregister();
                return;
            }
            current.load();
        }
    }
}
