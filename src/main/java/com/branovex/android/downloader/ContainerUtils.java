package com.branovex.android.downloader;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.branovex.utils.IOUtils;
import com.branovex.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerUtils {

    /**
     * Reads the contents of the meta.json file in the archive.
     *
     * @return a JSONObject containing the contents of the meta.json file or {@code null}
     * @throws IOException   when an error occurs during reading of the {@link File}
     * @throws JSONException when an error occurs during JSON parsing
     */
    @Nullable
    public static JSONObject readMetaData(@NonNull File zipSource) throws IOException, JSONException {
        ZipFile zipFile = null;
        InputStream inputStream = null;
        JSONObject result;
        try {
            zipFile = new ZipFile(zipSource);
            final ZipEntry entry = zipFile.getEntry("meta.json");
            // An archive without meta.json yields null, not an exception.
            if (entry == null) {
                return null;
            }
            inputStream = zipFile.getInputStream(entry);
            final String jsonString = IOUtils.toString(inputStream);
            result = new JSONObject(jsonString);
        } finally {
            // Runs on every exit, including the early null return; the entry stream is closed
            // before its zip.
            IOUtils.closeQuietly(inputStream);
            if (zipFile != null) {
                zipFile.close();
            }
        }
        return result;
    }

    /**
     * Shortcut method to get the Manifest file entry meta-data.
     *
     * @param zipFile the Zip file to use
     * @return the Uri to the Manifest file
     * @throws IOException   when an error occurs during reading of the {@link File}
     * @throws JSONException when an error occurs during JSON parsing
     */
    public static Uri getManifestUrl(@NonNull File zipFile) throws IOException, JSONException {
        // readMetaData may return null; the overload below turns that into an IOException.
        return getManifestUrl(zipFile, readMetaData(zipFile));
    }

    /**
     * Shortcut method to get the Manifest file entry meta-data.
     *
     * @param zipFile      the Zip file to use
     * @param downloadMeta the download meta-data
     * @return the Uri to the Manifest file
     * @throws IOException   when an error occurs during reading of the {@link File}
     * @throws JSONException when an error occurs during JSON parsing
     */
    public static Uri getManifestUrl(@NonNull File zipFile, @NonNull JSONObject downloadMeta) throws IOException, JSONException {
        // Checked despite @NonNull because the shortcut above passes readMetaData's possibly null
        // result straight in.
        if (downloadMeta == null) {
            throw new IOException("No meta-data found in zip file");
        }
        // org.json's getString throws JSONException when "manifest" is absent.
        final String target = downloadMeta.getString("manifest");
        if (target == null) {
            throw new IOException("No Manifest entry found in meta-data");
        }

        // Scheme zip, with the archive path followed by the entry: /data/dl/a.zip and video/m.mpd
        // give path /data/dl/a.zip/video/m.mpd. splitEntryPath reverses this.
        return new Uri.Builder()
                .scheme("zip")
                .encodedPath(zipFile.getAbsolutePath())
                .appendEncodedPath(target)
                .build();
    }

    /**
     * Tries to resolve the real local file path of an extracted zip URI. As zip entries can contain slashes we
     * have no way tell the difference between zip paths and actual filesystem paths by purely looking at the URI.
     *
     * @return a {@link Pair} where the first item is the resolve local zip file path and the second item is the
     * zip entry path. If the real local file path could not be resolved it will return {@code null}
     */
    public static Pair<String, String> splitEntryPath(Uri uri) {
        final List<String> fileSegments = new ArrayList<String>(uri.getPathSegments());
        final List<String> entrySegments = new ArrayList<String>();
        // Tries the longest path first and moves one trailing segment into the entry per miss. For
        // /data/dl/a.zip/video/m.mpd it tests .../m.mpd, then .../video, then /data/dl/a.zip; if
        // that exists it returns ("/data/dl/a.zip", "video/m.mpd").
        for (int i = fileSegments.size() - 1; i >= 0; i--) {
            final File file = new File("/", StringUtils.join(fileSegments, "/"));
            if (file.exists()) {
                return new Pair<String, String>(file.getAbsolutePath(), StringUtils.join(entrySegments, "/"));
            } else {
                // one less segment and try again
                final String part = fileSegments.remove(i);
                entrySegments.add(0, part);
            }
        }
        // Reached when no prefix exists on disk or the URI has no path segments; the bare root is
        // never tried.
        return null;
    }
}
