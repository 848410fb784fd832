package com.briridor.virtuososdk.internal.interfaces;

import android.content.ContentValues;

import com.briridor.virtuososdk.client.IAsset;
import com.briridor.virtuososdk.client.IAssetPermission;

/**
 * Represents a single content item, with the internal accessors and setters.
 */
public interface IEngVAsset extends IAsset, IDownloadable, IEngVIdentifier {

    /**
     * The value of the download permission response when no value has been set
     */
    public static final int DOWNLOAD_PERMISSION_NOT_SET = -1;

    /**
     * @return the content state
     */
    public int getContentState();

    /**
     * Access to the internal values in content values, which can be used by a {@link android.content.ContentProvider}
     * to perform an insertion of this asset in the database.
     */
    public ContentValues getContentValues();

    /**
     * Sets whether this asset is for subscription.
     *
     * @param subscribed    the subscription flag to set.
     */
    public void setSubscribed(boolean subscribed);

    /**
     * Determines whether this asset is for subscription.
     * @return true if this asset is for subscription
     */
    public boolean subscribed();

    /**
     * @return the autoCreated
     */
    public boolean autoCreated();
    
    /**
     * Sets the uuid of the associated feed.
     * @param feedUuid the feed uuid to set.
     */
    public void setFeedUuid(String feedUuid);
    /**
     * @return the uuid of the associated feed.
     */
    public String feedUuid();
        
    /**
     * @return the percentWeighting
     */
    public double percentWeighting();
    
    /**
     * @param completionTime the completion time to set
     */
    public void setCompletionTime(long completionTime);
    
    /**
     * Sets the asset id.
     */
    public void setAssetId(String aAssetId);

    /**
     * @return true if the asset is pending
     */
    public boolean isPending();
    
    /**
     * @param autoCreated the autoCreated to set
     */
    public void setAutoCreated(boolean autoCreated);
    
    /**
     * @return the retry count
     */
    public int retryCount();
    
    /**
     * Sets the value that retryCount() reports. It is stored as an int, while setErrorCount takes
     * a long, so the retry count and the error count are kept as separate values.
     */
    public void setRetryCount(int aorder);
    /**
     * Sets the first play time.
     * @param playTime first play time to set.
     */
    public void setFirstPlayTime(long playTime);
    /**
     * Sets the status code.
     * @param failstatus status code to set.
     */
    @Override
    public void setStatusCode(int failstatus);

    /**
     * Sets a pending or non pending status for this Asset
     * @param pending the pending status to set
     */
    void setPending(boolean pending);

    /**
     * Sets the content length.
     * @param size  the content length to set.
     */
    @Override
    void setContentLength(double size);

    /**
     * The download size of the content.
     * @param size  Set the size of the download.
     */
    @Override
    void setExpectedSize(double size);


    /**
     * Sets the current size so far downloaded.
     * @param percent   Set the amount of the content that is currently downloaded.
     */
    @Override
    void setCurrentSize(double percent);

    /**
     * Sets the download status of the asset
     * @param status   the download status to set.
     */
    @Override
    void setDownloadStatus(int status);

    /**
     * Sets the error count.
     * @param count the error count to set.
     */
    public void setErrorCount(long count);

    /**
     * Sets the permission code for download.
     * @param permission to set.
     */
    void setDownloadPermissionCode(int permission);

    /**
     * @return the response code for download permission.
     */
    int getDownloadPermissionCode();

    /**
     * @return the ad support value.
     */
    @Override
    int adSupport();

    /**
     * Sets the ad support value.
     *
     * @param ads to set.
     */
    void setAdSupport(int ads);

    /**
     * @return the custom headers as a string.
     */
    String customHeaderString();

    /**
     * @return the permission response string.
     */
    String getPermissionResponseString();

    /**
     * Sets the permission response.
     *
     * @param assetPermission response object
     */
    void setPermissionResponse(IAssetPermission assetPermission);

    /**
     * @return The BASE64 encoded permission response string.
     */
    String getBase64AssetPermission();

    /**
     * Sets the content state for this item.
     * @param state to change to.
     */
    void setContentState(int state);
}
