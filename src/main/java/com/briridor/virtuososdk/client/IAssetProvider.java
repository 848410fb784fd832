package com.briridor.virtuososdk.client;

import android.database.Cursor;
import android.net.Uri;

/**
 * A view of the engine's assets, read through its content provider.
 */
public interface IAssetProvider {

	Uri CONTENT_URI();

	Cursor getCursor();

	Cursor getCursor(String[] projection, String selection, String[] selectionArgs);

	Cursor getCursor(String[] projection, String selection, String[] selectionArgs, String sortOrder);
}
