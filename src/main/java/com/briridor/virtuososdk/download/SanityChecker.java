package com.briridor.virtuososdk.download;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a downloaded asset before it is marked complete: that every segment came in, that each
 * holds the length the server announced, and what to do when not.
 */
class SanityChecker {

    private final IEngVAsset asset;
    private final DownloaderImpl.DownloadState state;

    SanityChecker(IEngVAsset asset, DownloaderImpl.DownloadState state) {
        this.asset = asset;
        this.state = state;
    }

    private IEngVSegmentedFile segmented() {
        return asset.getType() == 4 ? (IEngVSegmentedFile) asset : null;
    }

    private List<IEngVirtuosoFileSegment> segments() {
        List<IEngVirtuosoFileSegment> list = new ArrayList<>();
        for (ISegment segment : segmented().getAllSegments(state.context)) {
            IEngVirtuosoFileSegment s = (IEngVirtuosoFileSegment) segment;
            if (!s.isRawDataSegment()) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * @return true if every segment is in, allowing the given number of failed ones
     */
    boolean checkCount(int maxErrors) {
        IEngVSegmentedFile file = segmented();
        if (file == null) {
            return true;
        }
        int errors = file.getSegmentErrorCount();
        return errors <= maxErrors && file.getTotalSegmentsComplete() + errors >= file.getTotalSegments();
    }

    /**
     * @return true if the downloaded segments (or the file) hold the lengths the server
     * announced, allowing the given number of short ones
     */
    boolean validateContentLengths(int maxErrors) {
        IEngVSegmentedFile file = segmented();
        if (file == null) {
            return asset.getContentLength() <= 0 || CommonUtil.DoubleCompare.equals(asset.getCurrentSize(), asset.getContentLength());
        }
        int invalid = 0;
        for (IEngVirtuosoFileSegment segment : segments()) {
            if (segment.getDownloadStatus() == Common.AssetStatus.DOWNLOAD_COMPLETE && segment.getContentLength() > 0
                    && !CommonUtil.DoubleCompare.equals(segment.getCurrentSize(), segment.getContentLength())) {
                CnCLogger.Log.w("segment " + segment.getId() + " holds " + segment.getCurrentSize() + " of " + segment.getContentLength());
                invalid++;
            }
        }
        return invalid <= maxErrors;
    }

    /**
     * @return the bytes the downloaded asset holds
     */
    double finalSize() {
        IEngVSegmentedFile file = segmented();
        if (file == null) {
            return asset.getCurrentSize();
        }
        double size = 0;
        for (IEngVirtuosoFileSegment segment : segments()) {
            if (segment.getDownloadStatus() == Common.AssetStatus.DOWNLOAD_COMPLETE) {
                size += segment.getCurrentSize();
            }
        }
        return size;
    }

    /**
     * Sends the incomplete segments back to download.
     *
     * @return 514 (download again) while retries remain, else 10 (size error)
     */
    int handleInvalidContent(int retryCount) {
        IEngVSegmentedFile file = segmented();
        if (file != null) {
            for (IEngVirtuosoFileSegment segment : segments()) {
                boolean shortSegment = segment.getContentLength() > 0
                        && !CommonUtil.DoubleCompare.equals(segment.getCurrentSize(), segment.getContentLength());
                if (segment.getDownloadStatus() != Common.AssetStatus.DOWNLOAD_COMPLETE || shortSegment) {
                    segment.setCurrentSize(0);
                    segment.setDownloadStatus(Common.AssetStatus.DOWNLOAD_PENDING);
                    segment.setPending(true);
                    segment.update(state.context, true);
                }
            }
        }
        return retryCount < DownloaderImpl.MAX_DOWNLOAD_ERRORS ? 514 : 10;
    }

    /**
     * Drops the segments that failed for good from the asset.
     *
     * @return how many were dropped
     */
    int removeIncompleteFragments(int retryCount) {
        IEngVSegmentedFile file = segmented();
        int removed = 0;
        for (IEngVirtuosoFileSegment segment : segments()) {
            if (segment.getDownloadStatus() != Common.AssetStatus.DOWNLOAD_COMPLETE) {
                file.removeSegments(state.context, "_id=?", new String[]{Integer.toString(segment.getId())});
                removed++;
            }
        }
        CnCLogger.Log.d("removed " + removed + " incomplete segments after " + retryCount + " tries");
        return removed;
    }
}
