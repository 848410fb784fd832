package com.briridor.virtuososdk.internal.interfaces;

import android.content.ContentResolver;
import android.content.Context;

import com.briridor.virtuososdk.client.IFile;

/**
 * The engine's side of a file asset.
 */
public interface IEngVFile extends IFile, IEngVAsset {

    String internalFilePath();

    void setFilePath(String filePath);

    String getExpectedMimeType();

    void setMimeType(String mimeType);

    /**
     * Makes a new local path for the file from the given URL and stores it.
     */
    void regenerateFilePath(ContentResolver resolver, String url, Context context);
}
