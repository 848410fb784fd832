package com.briridor.virtuososdk.ads.vast;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.briridor.virtuososdk.ads.vast.parser.VastAd;
import com.briridor.virtuososdk.database.impl.provider.RegistryInstance;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoFile;
import com.briridor.virtuososdk.utility.CommonUtil;

import java.io.File;

/**
 * One stored ad media file; its type is always 9, both when built from a VAST media file and when
 * read back from a cursor.
 */
public class VirtuosoAdMediaFile extends VirtuosoFile  {

    private String adId;

    public VirtuosoAdMediaFile(String adId, VastAd.Linear.MediaFile asset, String metaData) {
        // The ad id is passed as the asset id here; a row read back takes its asset id from the
        // _id column instead.
        super(asset.url, adId, -1.0, asset.codec, metaData);
        setType(CommonUtil.Identifier.ADVERT_ASSET_IDENTIFIER);
        this.adId = adId;
    }

    /*package*/ VirtuosoAdMediaFile(Cursor c) {
        super(c.getString(c.getColumnIndex("assetUrl")), c.getString(c.getColumnIndex("_id")));
        populateFromCursor(c);
    }

    /*package*/ void populateFromCursor(Cursor c) {
        setAssetUrl(c.getString(c.getColumnIndex("assetUrl")));
        setAssetId(c.getString(c.getColumnIndex("_id")));
        setMetadata(c.getString(c.getColumnIndex("metadata")));
        setMimeType(c.getString(c.getColumnIndex("mimeType")));
        setCurrentSize(c.getLong(c.getColumnIndex("currentSize")));
        setExpectedSize(c.getLong(c.getColumnIndex("expectedSize")));
        setContentLength(c.getLong(c.getColumnIndex("contentLength")));

        // The download status lives in the errorType column, and getContentValues writes it back
        // to that same column.
        setDownloadStatus((int) c.getLong(c.getColumnIndex("errorType")));
        setFilePath(c.getString(c.getColumnIndex("filePath")));
        // The uuid has no column of its own, so it is empty after every load.
        setUuid("");
        setErrorCount(c.getLong(c.getColumnIndex("errorCount")));
        // The pending column is read as a short, and only the value 1 counts as true.
        setPending(c.getShort(c.getColumnIndex("pending")) == 1);
        setType(CommonUtil.Identifier.ADVERT_ASSET_IDENTIFIER);
        setId(c.getInt(c.getColumnIndex("_id")));

        setCompletionTime(c.getLong(c.getColumnIndex("completeTime")));
        setClientProviderAuth(c.getString(c.getColumnIndex("clientAuthority")));
        setContentState(c.getInt(c.getColumnIndex("contentState")));
        setStatusCode(c.getInt(c.getColumnIndex("httpStatusCode")));
        setDownloadPermissionCode(0);
        setPermissionResponse(null);
    }

    /*
     * Get the ContentValues for this media file for database operations
     */
    @Override
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("assetUrl", getAssetURL());
        values.put("metadata", getMetadata());
        values.put("errorType", getDownloadStatus());
        values.put("expectedSize", getExpectedSize());
        values.put("contentLength", getContentLength());
        values.put("currentSize", getCurrentSize());
        values.put("filePath", internalFilePath());
        values.put("mimeType", getExpectedMimeType());
        values.put("errorCount", getErrorCount());
        values.put("pending", isPending());
        values.put("completeTime", getCompletionTime());
        values.put("clientAuthority", clientProviderAuth());
        values.put("contentState", getContentState());
        values.put("httpStatusCode", getLastStatusCode());

        return values;
    }

    /*
     * Get the ContentValues to be used to update file transfer information.
     */
    public ContentValues getDownloadUpdateContentValues()
    {
        // assetUrl, metadata, clientAuthority and contentState are left out, so a transfer update
        // keeps their stored values.
        ContentValues values = new ContentValues();
        values.put("errorType", getDownloadStatus());
        values.put("currentSize", getCurrentSize());
        values.put("expectedSize", getExpectedSize());
        values.put("contentLength", getContentLength());
        values.put("filePath", internalFilePath());
        values.put("mimeType", getExpectedMimeType());
        values.put("errorCount", getErrorCount());
        values.put("pending", isPending());
        values.put("completeTime", getCompletionTime());
        values.put("httpStatusCode", getLastStatusCode());
        // modifyTime is written in seconds since the epoch.
        values.put("modifyTime", System.currentTimeMillis() / 1000);

        return values;
    }
    /**
     * Build a full path to use for an endpoint.
     * <p>
     *     The path ends with the file's uuid and, if short enough, the extension of the asset url.
     *     It also makes sure that any needed directories exist.
     * </p>
     * @param file asset for which to build a path
     * @param client a content resolver for the client data base
     * @param authority the client provider auth to direct to the correct database
     * @param context an android context
     * @return a files path or null
     */
    static String buildDestinationFilePath(VirtuosoAdMediaFile file, ContentResolver client, String authority, Context context) {
        if (file == null) {
            return null;
        }

        // See if we need to append a file extension
        String exten = null;
        // The extension runs from the last dot anywhere in the URL. "a/clip.mp4" gives ".mp4" (4
        // chars), which is kept; "clip.mp4?x=1" gives ".mp4?x=1" (8 chars), which is dropped by
        // the length check below.
        int index = file.getAssetURL().lastIndexOf(".");
        if (index >= 0)
        {
            exten = file.getAssetURL().substring(index);
        }

        RegistryInstance reg = new RegistryInstance(client, authority);
        Settings settings = Settings.getInstance(context, authority);

        String path = reg.GetRegistryAdvertDestinationPath(context, settings);

        // With no destination path this returns null, the same as for a null file.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        StringBuilder filePath = new StringBuilder(path);
        // An absolute destination is used as given, with only a trailing slash ensured.
        if (settings.destinationPathIsAbsolute()) {
            if (!path.endsWith("/")) {
                filePath.append("/");
            }
        }
        else {
            // In the relative case the settings subpath is joined to the registry path with one
            // slash and ends with one slash. "/data/files" plus "ads" becomes "/data/files/ads/",
            // and a null subpath gives "/data/files/".
            String subPath = settings.getDestinationPath();
            if (subPath == null) {
                subPath = "/";
            }
            if (!subPath.startsWith("/") && !path.endsWith("/")) {
                subPath = "/" + subPath;
            }
            if (subPath.startsWith("/") && path.endsWith("/")) {
                subPath = subPath.replaceFirst("/", "");
            }
            if (subPath.endsWith("/")) {
                filePath.append(subPath);
            }
            else {
                filePath.append(subPath + "/");
            }
        }

        // Make sure the directory exists
        File dir = new File(filePath.toString());
        if (!dir.exists()) {
            dir.mkdirs(); // TODO - Check status of result?
        }

        // Only the directory is created; the uuid and extension name a file inside it.
        filePath.append(file.getUuid());
        if (exten != null && exten.length() < 6) {
            filePath.append(exten);
        }

        return filePath.toString();
    }

}
