package com.briridor.virtuososdk.internal.interfaces;

import android.content.ContentValues;
import android.content.Context;

import com.briridor.virtuososdk.client.ISegment;

/**
 * @exclude
 */
public interface IEngVirtuosoFileSegment extends ISegment, IDownloadable
{
    /**
     * @return The type of segment
     */
    @Override
    int getType();
    
    /**
     * @return The mime type if available
     */
    String getMimeType();

    /**
     * Internal file path on disk.
     */
    String internalFilePath();

    /**
     * Updates the segment in the database
     * @param context to use.
     * @param forceComplete the force flag.
     * @return true if updated.
     */
    boolean update(Context context, boolean forceComplete);

    /**
     * @param forceUpdate the force flag.
     * @return the values to update.
     */
    ContentValues updatevalues(boolean forceUpdate);

    /**
     * Copies the file details from the parent.
     *
     * @param context to use in provider operation.
     * @param parentSegment used as the parent.
     */
    void copyFileDetails(Context context, IEngVirtuosoFileSegment parentSegment);

    /**
     * @return the isMarkedComplete
     */
    boolean isMarkedComplete();

    /**
     * @return The raw parent id
     */
    int getRawParent();

    /**
     * @return The raw id
     */
    int getRawId();
    
    /**
     * @return the duration
     */
    long getDuration();

    /**
     * @return The raw tag of the segment
     */
    String getRawTag();
    
    /**
     * @return The raw attributes of the segment
     */
    String getRawAttribs();
    
    /**
     * @return The raw segment data
     */
    String getRawData();
    
    /**
     * Is the data segment raw
     * @return
     */
    boolean isRawDataSegment();

    /**
     * @return true if the segment contains an ad
     */
    public boolean containsAd();
    
    /**
     * Set has ad
     * @param hasAd
     */
    void setContainsAd(boolean hasAd);

    /**
     * @return The encryption data for this segment.
     */
    String encryptData();

    /**
     * @return The method of encryption if present
     */
    String encryptMethod();

    /**
     * Marks the segment as complete.
     */
    void markComplete();

    /**
     * Is this sub segment an update to a parent already downloaded
     * @return
     */
    boolean updatingAd();

    /**
     * @param useListSubTypes true if this segment updates an ad
     */
    void setUpdatingAd(boolean useListSubTypes);

    /**
     * @return The current subtype
     */
    String getSubtype();

    /**
     * @param subtype
     */
    void setSubtype(String subtype);

    /**
     * @return The fraction of the parent fragment that this represents
     */
    public double FractionCompleteOfParent();

    /**
     * @param mimeType
     */
    void setMimeType(String mimeType);

    /**
     * @param remote
     */
    void setRemotePath(String remote);

    /**
     * @param filePath
     */
    void setFilePath(String filePath);

    /**
     * Sets the type of the segment
     * @param type      The type of file it is
     */
    void setType(int type);


    /**
     * @param isMarkedComplete
     * 		The flag
     */
    void setMarkedComplete(boolean isMarkedComplete);

    /**
     * The percentage of this track item (audio, video etc...) that this content represents for the
     * whole download.
     * @return  value of percentage.
     */
    double percentWeighting();

    /**
     * Records the uuid of the parent this segment belongs to.
     */
    void setParentUuid(String parentUuid);

    /**
     * Generates the file path of this segment.
     */
    void generateFilePath();

    /**
     * Gets the subtype tag where template information is found.
     * @return the tag.
     */
    String getTemplatedSubtypeSubTag();

    /**
     * Sets the pending status of this segment.
     * @param tag the pending status to set.
     */
    void setPending(boolean tag);

    /**
     * To be used for templated type fragment segments.
     * @return the name to substitute in.
     */
    String getTemplatedSubtypeSub();

    /**
     * @param mSQLContext   to execute
     * @return true if successful.
     */
    boolean saveOnCompleteMessage(Context mSQLContext);

    /**
     * Redeclared from a supertype so these setters are part of this interface's own contract;
     * sizes are doubles, as in the asset setters.
     */
    @Override
    void setContentLength(double size);

    @Override
    void setCurrentSize(double size);

    @Override
    void setDownloadStatus(int status);

    @Override
    void setExpectedSize(double size);

    /**
     * Status code is a separate int from the download status set by setDownloadStatus.
     */
    @Override
    void setStatusCode(int statusCode);
}
