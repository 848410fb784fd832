package com.branovex.android.downloader;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.io.File;

/**
 * Callback to query for additional resources that should be included in a download.
 */
public interface Downloadable {
    /**
     * Returns additional resources for the download.
     *
     * @param manifest        the url to the Manifest
     * @param targetParentDir the file path to the directory where all files will be downloaded
     * @return a list of {@link DownloadableResource} that will be included in the download.
     */
    @Nullable
    DownloadableResource[] getResources(String manifest, File targetParentDir, Bundle extra);
}
