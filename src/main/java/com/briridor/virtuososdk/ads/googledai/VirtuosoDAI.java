package com.briridor.virtuososdk.ads.googledai;

import android.database.Cursor;
import android.text.TextUtils;

import com.briridor.virtuososdk.client.ads.IServerDAICuePoint;
import com.briridor.virtuososdk.client.ads.IServerDAIPackage;
import com.briridor.virtuososdk.internal.interfaces.IEngVAdManager;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * A Virtuoso implementation of {@link IServerDAIPackage}
 **/
public class VirtuosoDAI implements IServerDAIPackage {
    protected ArrayList<VirtuosoServerAd> ads = new ArrayList<VirtuosoServerAd>();
    protected ArrayList<VirtuosoCuePoint> cuePoints = new ArrayList<>();
    protected ArrayList<VirtuosoServerAd> retiredAds = new ArrayList<>();
    protected ArrayList<VirtuosoServerAd> updatingAds = new ArrayList<>();
    private IEngVAdManager adManager = null;
    protected String streamId;
    protected String url;
    protected String masterManifestUrl;
    protected long totalDuration;
    protected long contentDuration;
    private int assetId;
    protected long refreshTime;
    protected String mediaVerificationUrl;
    protected boolean updating = false;
    private boolean automaticCueMarks = false;
    private ArrayList<VirtuosoCuePoint> pendingCuePoints = null;

    protected VirtuosoDAI() {
    }

    /**
     * Rebuilds from stored advert rows. Stream-wide fields come from the first row, so the cursor
     * needs at least one row. Rows flagged allow-multi form the pending replacement set; the
     * others are the live ads. A placeholder row is retired, so persist deletes it and writes a new
     * one only while there are no live ads. Cue points are built from the live ads only.
     */
    public VirtuosoDAI(int assetid, Cursor cursor, IEngVAdManager adManager, boolean update) {
        this();
        this.assetId = assetid;
        this.adManager = adManager;
        this.updating = update;
        VirtuosoServerAd first = null;
        for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
            VirtuosoServerAd item = new VirtuosoServerAd(cursor);
            if (first == null) first = item;
            //Filter for a placeholder ad that was created when no real ads were detected
            if (!"INTERNAL".equals(item.getAdId())) {
                if (item.isAllowMulti()) {
                    updatingAds.add(item);
                } else {
                    ads.add(item);
                }
            } else {
                // the stored placeholder is replaced when this package is persisted
                retiredAds.add(item);
            }
        }
        this.streamId = first.getBreakId();
        this.totalDuration = first.getTotalOffset();
        this.contentDuration = first.getContentOffset();
        this.url = first.getSourceUrl();
        this.masterManifestUrl = first.getMasterManifestUrl();
        this.mediaVerificationUrl = first.getErrorText();
        this.refreshTime = first.getRefreshTime();
        first.isAllowMulti();
        reconstructCuePoints();
    }

    /**
     * URL for the underlying asset that we represent
     *
     * @return The URL for the source asset
     */
    public String getUrl() {
        return url;
    }

    /**
     * The URL for the master manifest that this stream is linked to
     *
     * @return The master manifest URL
     */
    public String getMasterManifestUrl() {
        return masterManifestUrl;
    }

    public void setAssetId(int id) {
        this.assetId = id;
    }

    public List<VirtuosoServerAd> getAds() {
        return ads;
    }

    public List<VirtuosoServerAd> getUpdatingAds() {
        return updatingAds;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    /**
     * Retired ads are deleted before the live ones are written. The placeholder keeps at least one
     * row so the stream details and refresh time are stored.
     */
    public void persist() {
        if (ads.isEmpty()) {
            // Try to handle the edge case where we get no ads
            VirtuosoServerAd internalAd = new VirtuosoServerAd("INTERNAL", 0, "INTERNAL", "INTERNAL", "INTERNAL", url, masterManifestUrl, "INTERNAL", 0, 0);
            ads.add(internalAd);
        }
        // Zero means neither valid_for nor valid_until produced a time.
        if (refreshTime == 0) {
            // The expiry time couldn't be parsed, so default to the fixed interval
            CnCLogger.Log.w("Failed to parse expiry, defaulting to fixed interval");
            refreshTime = ads.get(0).calculateDefaultRefreshTime();
        }
        for (VirtuosoServerAd ad : retiredAds) {
            ad.deleteAdvert();
        }
        retiredAds.clear();

        for (VirtuosoServerAd ad : ads) {
            ad.setSequence(assetId);
            ad.updateRefreshTime(refreshTime);
            ad.populateDaiDetails(streamId, mediaVerificationUrl, totalDuration, contentDuration, updating);
            ad.persist();
        }
    }

    /**
     * The live ads are retired and the updating set becomes live. cuePoints still describe the old
     * ads until reconstructCuePoints runs.
     */
    public void completeUpdate() {
        retiredAds.addAll(ads);
        ads.clear();
        ads.addAll(updatingAds);
        updatingAds.clear();
        updating = false;
        persist();
    }

    /**
     * Discards the pending replacement set; the live ads stay as they are.
     */
    public void clearUpdatingAds() {
        retiredAds.addAll(updatingAds);
        updatingAds.clear();
        persist();
    }

    @Override
    public long getContentDuration() {
        return contentDuration;
    }

    @Override
    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * The ads must be in start order. An ad starting at or before the current cue's end joins that
     * cue: ads at 10000 and 15000, each 5000 long, form one cue from 10000 to 20000.
     */
    public void reconstructCuePoints() {
        cuePoints.clear();
        VirtuosoCuePoint point = null;
        for (VirtuosoServerAd ad : ads) {
            long start = ad.getStartTime();
            if (point == null || start > point.getEndTime()) {
                point = new VirtuosoCuePoint(start, ad.getDuration());
                cuePoints.add(point);
            } else {
                point.extendCue(start, ad.getDuration());
            }
        }
    }

    @Override
    public List<IServerDAICuePoint> getCuePoints() {
        // A new list each call, but the cue objects are shared, so setPlayed on a returned cue
        // changes this package.
        ArrayList<IServerDAICuePoint> points = new ArrayList<>();
        points.addAll(cuePoints);
        return points;
    }

    @Override
    public void sendMediaVerificationId(String mediaVerificationId, long currentPlaybackPosition) {
        // An empty id is a caller error and throws. A missing manager or URL is only logged.
        if (TextUtils.isEmpty(mediaVerificationId)) {
            throw new IllegalArgumentException("Missing media verification id");
        }
        if (adManager == null) {
            CnCLogger.Log.w("mediaVerificationId submitted from process without the ad manager");
            return;
        }
        if (TextUtils.isEmpty(mediaVerificationUrl)) {
            CnCLogger.Log.w("mediaVerificationId submitted to DAI missing verification URL");
            return;
        }
        adManager.sendTrackingResponse(mediaVerificationUrl + mediaVerificationId);
        int markAd = -1;
        // Marks the last ad starting at or before the position, which relies on the ads being in
        // start order. Ids must be positive, matching the check in AdPlayRefreshWorker.
        for (VirtuosoServerAd ad : ads) {
            if (ad.getStartTime() > currentPlaybackPosition) break;
            markAd = ad.getId();
        }
        if (markAd > 0) {
            // The delay is the remaining stream time: a total of 600000 at position 450000 gives
            // 150000. Past the end it gives 0, which the worker raises to one second.
            long duration = totalDuration - currentPlaybackPosition;
            if (duration < 0) duration = 0;
            AdPlayRefreshWorker.markAdPlayed(markAd, assetId, duration);
        } else {
            CnCLogger.Log.d("Could not find matching ad to mark played in media verification");
        }
        setMediaPlaybackPosition(currentPlaybackPosition);
    }

    @Override
    public void setMediaPlaybackPosition(long currentPlaybackPosition) {
        if (automaticCueMarks) {
            // The snapshot of unplayed cues is taken once, on the first call with automatic marks
            // on.
            if (pendingCuePoints == null) {
                pendingCuePoints = new ArrayList<>();
                for (VirtuosoCuePoint point : cuePoints) {
                    if (!point.isPlayed()) {
                        pendingCuePoints.add(point);
                    }
                }
            }
            // This block of code gets run a lot, so make it reasonably efficient
            // Since our cue points are stored sequentially, we could track the last one that we
            // scanned, and check if our current time is past that. But since this is likely to get called
            // in sequential time order, that probably adds more complication than it's worth
            for (VirtuosoCuePoint point : pendingCuePoints) {
                if (currentPlaybackPosition < point.getStartTime()) break;
                if (currentPlaybackPosition < point.getEndTime()) {
                    point.setPlayed(true);
                    pendingCuePoints.remove(point);
                    break;
                }
            }
        }
    }

    @Override
    public void useAutomaticCueMarks(boolean automatic) {
        this.automaticCueMarks = automatic;
    }

    @Override
    public long getStreamTimeForContentTime(long contentTime) {
        if (cuePoints.isEmpty()) {
            return contentTime;
        }
        long streamTime = 0;
        long remainingTime = contentTime;
        for (VirtuosoCuePoint cue : cuePoints) {
            long timeBefore = cue.getStartTime() - streamTime;
            if (timeBefore < remainingTime) {
                streamTime += timeBefore;
                //Add on the cue's duration
                streamTime += cue.getDuration();
                remainingTime -= timeBefore;
            } else {
                streamTime += remainingTime;
                remainingTime = 0;
                break;
            }
        }
        return streamTime + remainingTime;
    }

    @Override
    public long getContentTimeForStreamTime(long streamTime) {
        long contentTime = streamTime;
        for (VirtuosoCuePoint cue : cuePoints) {
            long start = cue.getStartTime();
            if (start < streamTime) {
                if (cue.getEndTime() <= streamTime) {
                    contentTime -= cue.getDuration();
                } else {
                    contentTime -= streamTime - start;
                }
                continue;
            }
            break;
        }
        return contentTime;
    }

    @Override
    public IServerDAICuePoint getPreviousCuePointForStreamTime(long streamTime) {
        // Cue points are in start time order, so stop once we've gone past the stream position
        VirtuosoCuePoint previous = null;
        for (VirtuosoCuePoint point : cuePoints) {
            if (point.getStartTime() > streamTime) break;
            previous = point;
        }
        return previous;
    }
}
