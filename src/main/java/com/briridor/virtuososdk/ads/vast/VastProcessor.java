/*
 * Fetches a VAST or VMAP document over HTTP, turns each inline linear ad in it into a
 * VirtuosoVideoAd, and reconciles that ad with the rows already held through the content provider
 * for the same asset. VastProcessor owns one VMAPParser and starts a VastParseTask, either as an
 * AsyncTask or directly on the caller's thread. The task's parseVast fetches and parses the
 * document and feeds each VAST body to processVast and processAd. processAd matches parsed
 * impressions, creatives, media files and tracking events against stored ones, then inserts,
 * updates or deletes rows. deliverResult finally reports success or a numeric error code to the
 * VastParserObserver.
 */
package com.briridor.virtuososdk.ads.vast;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.ads.VirtuosoAdScheduling;
import com.briridor.virtuososdk.ads.vast.parser.VAST;
import com.briridor.virtuososdk.ads.vast.parser.VMAP;
import com.briridor.virtuososdk.ads.vast.parser.VMAPParser;
import com.briridor.virtuososdk.ads.vast.parser.VastAd;
import com.briridor.virtuososdk.ads.vast.parser.VastParserException;
import com.briridor.virtuososdk.client.ads.IVideoAd;
import com.briridor.virtuososdk.database.impl.provider.AdCreativeSlot;
import com.briridor.virtuososdk.database.impl.provider.AdTrackingBeacon;
import com.briridor.virtuososdk.database.impl.provider.AdVideoCache;
import com.briridor.virtuososdk.database.impl.provider.Advert;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Utility class to process VAST data in its many different forms and return simple structures
 * containing VAST ad definitions to the caller.
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class VastProcessor
{

    // Orders media files largest first, so after sorting the file at index 0 is the one
    // selectBestMediaFile picks.
    private class MediaFileComparator implements Comparator {

        /**
         * Casts both arguments without checking, so the list being sorted must hold only MediaFile
         * objects.
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareMediaFiles((VastAd.Linear.MediaFile)lhs,(VastAd.Linear.MediaFile)rhs);
        }

        /**
         * Compares width, then height, then bitrate, each in descending order. For example, lhs
         * 1280x720 and rhs 640x360 give 640 - 1280 = -640, so the 1280-wide file sorts first.
         * Equal width and height fall through to bitrate.
         */
        public int compareMediaFiles(VastAd.Linear.MediaFile lhs, VastAd.Linear.MediaFile rhs) {
            // Subtracting lhs from rhs, rather than the reverse, is what puts larger values first.
            int compare = rhs.width - lhs.width;
            if(compare == 0) {
                compare = rhs.height - lhs.height;
                if(compare == 0) {
                    compare = rhs.bitrate - lhs.bitrate;
                }
            }
            return compare;
        }
    }

    // One task handles exactly one document. The fields below are filled by the constructor and by
    // parseVast and then read by deliverResult, so each parse needs a fresh instance.
    private class VastParseTask extends AsyncTask<URL,Void,List<IVideoAd>> {

        /**
         * Set from the first argument of parseVast. processAd later stores it as the ad's source
         * and deliverResult passes it to the observer.
         */
        private URL url;
        private Context context;
        private IEngVAsset asset;
        private VastParserObserver observer;
        /**
         * Zero means no failure. parseVast sets 2 for an I/O error and 3 for a parser error, and
         * deliverResult checks it before looking at the result list.
         */
        private int errorCode =0;
        private String errorMessage;
        /**
         * Resolved once in the constructor and used for every query, insert, update and delete
         * against the provider at this authority.
         */
        ContentResolver resolver;
        String authority;

        /**
         * Runs on AsyncTask's worker thread, so all network and database work in parseVast happens
         * off the main thread.
         */
        @Override
        protected List<IVideoAd> doInBackground(URL... params) {
            return parseVast(params);
        }

        @Override
        protected void onCancelled(List<IVideoAd> iVideoAds) {
            // A cancelled task always reports code 1 and ignores any partial result, even though
            // parseVast may already have written rows.
            onCancelledResult(iVideoAds);
        }

        @Override
        protected void onPostExecute(List<IVideoAd> iVideoAds) {
            // AsyncTask calls this on the main thread, so the observer callbacks of the
            // asynchronous path arrive there.
            deliverResult(iVideoAds);
        }

        /**
         * Captures the content resolver and authority up front so later database calls don't have
         * to look them up again.
         */
        public VastParseTask(Context context, IEngVAsset asset, VastParserObserver obs) {
            this.context = context;
            this.resolver = context.getContentResolver();
            this.authority = CommonUtil.getAuthority(this.context);
            this.asset = asset;
            this.observer = obs;
        }

        /**
         * Reports only when an observer is present. The result list is not inspected.
         */
        protected void onCancelledResult(List<IVideoAd> result) {
            if(observer != null)
                observer.onError(1, "parse was cancelled", this.asset);
        }

        /**
         * Chooses exactly one observer callback: the stored error if errorCode is set, completion
         * for a non-empty list, code 3 for an empty list and code 4 for a null list.
         */
        protected void deliverResult(List<IVideoAd> result) {
            if(observer == null) {
                return;
            }
            // Any error recorded during parsing wins, even if ads were stored before the failure.
            if(errorCode != 0) {
                observer.onError(errorCode, errorMessage, asset);
            }
            else if(result != null) {
                // An empty list also covers a null URL, because parseVast then skips all work and
                // leaves errorCode at 0.
                if(result.size() > 0) {
                    observer.onVastParseComplete(this.url, this.asset, result);
                }
                else {
                    observer.onError(3, "No suitable results found in vast document", this.asset);
                }
            }
            else {
                observer.onError(4,"no vast document results", this.asset);
            }

        }

        /**
         * Only the first URL is used. Returns a non-null list of the ads that were processed and
         * stored. Failures are recorded in errorCode and errorMessage instead of being thrown.
         */
        protected List<IVideoAd> parseVast(URL... vasturl) {
            List<IVideoAd> result = new ArrayList();
            // Saved in the field because processAd and deliverResult both need the URL after this
            // method has returned.
            url = vasturl[0];
            if(url != null)
            {
                HttpURLConnection c = null;
                InputStreamReader reader = null;
                try {
                    // Opens the HTTP connection. Its response stream feeds the shared VMAPParser
                    // held by the enclosing VastProcessor.
                    c = CommonUtil.Parser.getConnection(url);

                    reader = new InputStreamReader(c.getInputStream());
                    // The parser wraps its output in a VMAP, so a plain VAST document and a VMAP
                    // playlist come back in one shape.
                    VMAP vmap = parser.parse(reader);

                    // A plain VAST document arrives as singleVAST and carries no scheduling, so
                    // processAd gets a null adScheduling for it.
                    if(vmap.singleVAST != null)
                    {
                        processVast(vmap.singleVAST, asset, null, result);
                    }
                    else
                    {
                        // Each VMAP ad break becomes its own scheduling object. Breaks without
                        // inline VAST data are logged and skipped.
                        for(VMAP.AdBreak adb : vmap.adBreaks)
                        {
                            if(adb.adSource.VASTAdData == null)
                            {
                                CnCLogger.Log.d("Not adding AdBreak to VMAP set, missing VAST data");
                            }
                            else
                            {
                                // Copies the break's timing and source settings so the stored ad
                                // keeps where and how it should play.
                                VirtuosoAdScheduling adScheduling = new VirtuosoAdScheduling();
                                adScheduling.setTimeOffset(adb.timeOffset);
                                adScheduling.setBreakType(adb.breakType);
                                adScheduling.setBreakId(adb.breakId);
                                adScheduling.setRepeatAfter(adb.repeatAfter);
                                adScheduling.setAdSourceId(adb.adSource.id);
                                adScheduling.setAllowMultiple(adb.adSource.allowMultipleAds);
                                adScheduling.setFollowRedirects(adb.adSource.followRedirects);
                                // Tracking is serialised only when the break defines events, so
                                // breaks without them leave VMAP tracking unset.
                                if(adb.trackingEvents.size() > 0)
                                {
                                    adScheduling.setVmapTracking(adb.serialiseTracking());
                                }

                                // All breaks add to the same result list, so one call can return
                                // ads from several breaks.
                                processVast(adb.adSource.VASTAdData, asset, adScheduling, result);
                            }
                        }
                    }
                }
                catch (IOException e)
                {
                    // Code 2 marks network or stream failures. Ads stored by earlier breaks stay
                    // in the list, but deliverResult reports the error.
                    errorCode = 2;
                    errorMessage = e.getMessage();
                }
                catch (VastParserException e)
                {
                    // Code 3 marks a document the parser rejected. deliverResult also uses this
                    // code for an empty result.
                    errorCode = 3;
                    errorMessage = e.getMessage();
                }
                finally
                {
                    // Runs on both success and failure. The reader is closed before the connection
                    // is disconnected, and close errors are ignored.
                    if(reader != null)
                    {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if(c != null)
                    {
                        c.disconnect();
                    }
                }
            }

            return result;
        }

        /**
         * Adds each ad that processAd returns to result. Ads it rejects return null and are left
         * out.
         */
        private void processVast(VAST vast, IEngVAsset asset, VirtuosoAdScheduling adScheduling, List<IVideoAd> result)
        {
            VirtuosoVideoAd newVirtuosoAd;
            for(VastAd ad: vast.ads)
            {
                // Passes the asset's database id, not its asset id string. That id becomes part of
                // the generated ad id and the lookup key.
                newVirtuosoAd = processAd(ad, asset.getId(), adScheduling);
                if(newVirtuosoAd != null)
                {
                    CnCLogger.Log.d("Ad definition processed and stored for asset " + asset.getAssetId());
                    result.add(newVirtuosoAd);
                }
            }
        }

        /**
         * Builds or reloads one inline ad and writes it and its children to the provider. It
         * returns null for wrappers, for ads with neither an id nor a title, and for ads left
         * without usable creatives. When it returns null, nothing from this ad has been written.
         */
        private VirtuosoVideoAd processAd(VastAd ad, int assetId, VirtuosoAdScheduling adScheduling) {
            VirtuosoVideoAd newOrUpdated = null;

            // Wrapper ads are only logged, so newOrUpdated stays null and the ad is dropped.
            if(ad.wrapper != null)
            {
                CnCLogger.Log.w("Vast Wrapper currently unsupported");
            }
            else if (ad.inLine != null)
            {
                Cursor cursor = null;
                try
                {
                    // Without an ad id a stable key is derived from the title, so the same ad
                    // found on a later refresh maps to the same row.
                    if(ad.adId == null)
                    {
                        if(ad.inLine.adTitle == null) {
                            CnCLogger.Log.w("Vast Ad definition missing adId and inLine title. Cannot store.");
                            return null;
                        }
                        // The key is built from strings, not added as numbers. Asset id 12 and a
                        // title hash of 345 give "12345". A negative hash keeps its minus sign, as
                        // in "12-345".
                        ad.adId = Integer.toString(assetId) + Integer.toString(ad.inLine.adTitle.hashCode());
                    }

                    // if this is a vmap definition, some further checks need making
                    if(adScheduling != null)
                    {
                        // we append either the break id or the source id if they are present to ensure this is a different
                        // ad to any other occurrence of the same ad in the parent pod, and if the break id is missing
                        // then we should still have a different id most of the time, but if the producer is not behaving
                        // the same ad could be added once for each adbreak! any other rule may cause issues
                        if(adScheduling.getBreakId() != null)
                        {
                            // With the break id 3 appended, ad "12345" becomes "123453", so the
                            // same creative in two breaks is stored as two separate ads.
                            ad.adId = ad.adId + adScheduling.getBreakId();
                        }
                        else if(adScheduling.getAdSourceId() != null)
                        {
                            ad.adId = ad.adId + adScheduling.getAdSourceId();
                        }
                    }

                    // Ad id, asset id and sequence number together identify a stored ad. A match
                    // is reused so its rows are updated rather than duplicated.
                    cursor = resolver.query(
                            Advert.Columns.CONTENT_URI(authority),
                            Advert.DEFAULT_PROJECTION,
                            "adid=? AND assetid=? AND seq=?",
                            new String[] {
                                    ad.adId,
                                    Integer.toString(assetId),
                                    Integer.toString(ad.sequence)
                            },
                            null
                    );

                    // Only the first matching row is used.
                    if(cursor != null && cursor.getCount() > 0) {
                        // load the existing ad definition
                        cursor.moveToFirst();
                        // A reloaded ad carries its stored row id. Later code uses that id to pick
                        // update over insert.
                        newOrUpdated = new VirtuosoVideoAd(cursor);

                    }
                    else {
                        // create a new ad definition
                        newOrUpdated = new VirtuosoVideoAd(
                                ad.adId,
                                assetId,
                                ad.sequence,
                                ad.adSystem,
                                ad.inLine.adTitle,
                                ad.inLine.description,
                                ad.inLine.error,
                                url.toString()
                        );
                        // Only new ads are refreshed here. Loaded ads already bring their
                        // children, which are reconciled below.
                        newOrUpdated.refreshChildren();
                    }

                }
                finally
                {
                    if(cursor != null && !cursor.isClosed())
                        cursor.close();
                }

                // update or insert the scheduling data if present - this will only be set if this ad is found in a vmap
                newOrUpdated.setAdScheduling(adScheduling);

                // process the impressions from the parsed VAST
                List<VirtuosoVideoAd.VirtuosoAdImpression> localDbImpressions = newOrUpdated.getImpressions();
                // Collects the impressions this delivery keeps. Anything still left in
                // localDbImpressions after the loop is deleted once the ad is saved.
                ArrayList<VirtuosoVideoAd.VirtuosoAdImpression> activeDeliveryImpressions = new ArrayList<>();
                boolean found;
                for(VastAd.Impression impression : ad.inLine.impressions)
                {
                    // see if there are any entries in the db to update, which getImpressions will return
                    found = false;
                    if (localDbImpressions != null && localDbImpressions.size() > 0) {
                        for (VirtuosoVideoAd.VirtuosoAdImpression entry : localDbImpressions) {
                            // Because && binds tighter than ||, a stored impression matches if its
                            // id is non-empty and equal ignoring case, or if its URL is equal
                            // ignoring case.
                            if (!TextUtils.isEmpty(impression.id) && impression.id.equalsIgnoreCase(entry.getId()) ||
                                    impression.url.equalsIgnoreCase(entry.getUri())) {
                                // Removing the entry stops it from being deleted later. The break
                                // right after the removal ends the for-each before the changed
                                // list is iterated again.
                                localDbImpressions.remove(entry);
                                activeDeliveryImpressions.add(entry);
                                found = true;
                                break;
                            }
                        }
                    }
                    // An unmatched impression gets a new object with no row yet, so the save loop
                    // below inserts it.
                    if(!found) {
                        // nothing to reuse, store new...
                        activeDeliveryImpressions.add(new VirtuosoVideoAd.VirtuosoAdImpression(impression.url, impression.id, ad.adId));
                    }
                }
                // update our object
                newOrUpdated.setImpressions(activeDeliveryImpressions);

                // process the creatives from the parsed VAST
                List<VirtuosoVideoAd.VirtuosoAdCreative> localDbCreatives = newOrUpdated.getInternalCreatives();
                ArrayList<VirtuosoVideoAd.VirtuosoAdCreative> activeDeliveryCreatives = new ArrayList<>();
                VirtuosoVideoAd.VirtuosoAdCreative foundCreative;
                String creativeId;   // critical, we must have a reliable id for the creative here!!
                // Counts only linear creatives that got a media file, so it is used only in
                // generated ids. With two id-less creatives of ad "A", the first becomes "A-0" and
                // the second "A-1", unless the first had no media file, in which case the second
                // also becomes "A-0".
                int creativeIndex = 0;
                // Collects stored tracking rows that no creative in this delivery claimed, so they
                // can be deleted once the ad has a row id.
                List<VirtuosoVideoAd.VirtuosoAdTracking> remainingTracking = new ArrayList<>();
                // iterate over found creatives from vast
                for (VastAd.Creative creative : ad.inLine.creatives) {
                    // Non-linear creatives are skipped and never added to activeDeliveryCreatives.
                    if(creative.linear == null)
                    {
                        CnCLogger.Log.w("Only supporting linear ads, skipping creative: " + creative.id + " for ad id: " + creative.adId);
                    }
                    else
                    {
                        // set the id. We must have one to match with anything found in the db
                        // if we dont have an id for this creative, the ad id plus the index will have to do
                        creativeId = (creative.id != null ? creative.id : ad.adId + "-" + creativeIndex);
                        // Reset for every creative so a match from the previous creative cannot
                        // carry over.
                        foundCreative = null;

                        // search for creative matchingId
                        if(localDbCreatives != null)
                        {
                            for(VirtuosoVideoAd.VirtuosoAdCreative entry : localDbCreatives)
                            {
                                if(entry.getCreativeId().equalsIgnoreCase(creativeId))
                                {
                                    foundCreative = entry;
                                    break;
                                }
                            }
                        }
                        // did we find anything?
                        if(foundCreative != null)
                        {
                            // swap it over
                            activeDeliveryCreatives.add(foundCreative);
                            // Removing the match from localDbCreatives keeps it from the deletion
                            // pass that runs after the ad is saved.
                            localDbCreatives.remove(foundCreative);
                        }
                        else
                        {
                            //brand new!
                            foundCreative = new VirtuosoVideoAd.VirtuosoAdCreative(
                                    ad.adId,
                                    creativeId,
                                    creative.sequence,
                                    creative.linear.skipoffset,
                                    creative.linear.durationString,
                                    creative.linear.durationSeconds
                            );
                            // this is now the active creative
                            activeDeliveryCreatives.add(foundCreative);
                        }

                        // now work on the mediafile
                        VastAd.Linear.MediaFile chosenFile = selectBestMediaFile(creative.linear.mediaFiles);
                        // A creative without any media file is dropped, and its tracking is not
                        // processed.
                        if (chosenFile == null) {
                            CnCLogger.Log.w("Found no suitable linear media file, removing from set of creatives");
                            activeDeliveryCreatives.remove(foundCreative);
                        } else {
                            // try and load this media file or create it
                            VirtuosoAdMediaFile mf = loadMediaFile(ad.adId, chosenFile);
                            // If loadMediaFile returns nothing, the creative keeps whatever media
                            // info it already had, which is null for a new creative. The save loop
                            // then skips it with a warning.
                            if (mf != null) {
                                // set our media info
                                foundCreative.setMediaInfo(mf, chosenFile.id, chosenFile.delivery, chosenFile.type, chosenFile.width, chosenFile.height, chosenFile.scalable);
                            }

                            // process the tracking for this creative
                            List<VirtuosoVideoAd.VirtuosoAdTracking> localDbTracking = foundCreative.getTrackingEvents();
                            ArrayList<VirtuosoVideoAd.VirtuosoAdTracking> activeDeliveryTracking = new ArrayList<>();
                            VirtuosoVideoAd.VirtuosoAdTracking foundTracking;

                            // work through current tracking events from vast
                            for(VastAd.Tracking track : creative.linear.trackingEvents)
                            {
                                foundTracking = null;
                                // Calls size() on the stored list directly, so getTrackingEvents
                                // must return a list, possibly empty, for both new and loaded
                                // creatives.
                                if(localDbTracking.size() > 0)
                                {
                                    // is it in the database?
                                    for(VirtuosoVideoAd.VirtuosoAdTracking entry : localDbTracking)
                                    {
                                        // Tracking is matched by exact, case-sensitive event name.
                                        // Only the URL and offset of the stored row are refreshed,
                                        // and its other fields stay as stored.
                                        if(entry.getName().contentEquals(track.event)) {
                                            // now, update its details, but that's it
                                            entry.setUri(track.url);
                                            entry.setOffset(track.offset);
                                            foundTracking = entry;
                                            break;
                                        }
                                    }
                                }

                                if(foundTracking != null)
                                {
                                    // The first stored entry with a given name is consumed here,
                                    // so a second event with the same name in the document matches
                                    // the next stored one or becomes a new row.
                                    localDbTracking.remove(foundTracking);
                                    activeDeliveryTracking.add(foundTracking);
                                }
                                else
                                {
                                    // brand new tracking uri
                                    activeDeliveryTracking.add(new VirtuosoVideoAd.VirtuosoAdTracking(
                                            ad.adId,
                                            track.url,
                                            track.event,
                                            0,
                                            track.offset,
                                            foundCreative.getCreativeId()
                                    ));
                                }
                            }
                            // now we have iterated, store the active delivery tracking events
                            foundCreative.setTrackingEvents(activeDeliveryTracking);
                            // store anything we had in localDb but did not want
                            remainingTracking.addAll(localDbTracking);

                            // Only incremented after the media file step, which keeps generated
                            // ids in step with the creatives that are kept.
                            creativeIndex++;
                        }
                    }
                }
                // The list replaces the ad's creatives. Creatives left in localDbCreatives are
                // deleted from the provider further down.
                newOrUpdated.setInternalCreatives(activeDeliveryCreatives);

                // confirm that we have some useful data
                if(newOrUpdated.getInternalCreatives().size() == 0)
                {
                    CnCLogger.Log.w("Not adding advert - no suitable creative elements: " + newOrUpdated.getAdId());
                    return null;
                }

                // ok, store it and its children
                if(newOrUpdated.getId() < 0)
                {
                    // new ad definition, so store this
                    Uri result = resolver.insert(
                            Advert.Columns.CONTENT_URI(authority),
                            newOrUpdated.getContentValues()
                    );

                    // A failed insert leaves the ad id unset, so the child-saving block below is
                    // skipped.
                    if(result != null)
                    {
                        CnCLogger.Log.d("insert " + result);
                        // Takes the new row id from the second path segment of the returned URI. A
                        // URI whose path is table/42 gives 42.
                        newOrUpdated.setId(Integer.parseInt(result.getPathSegments().get(1)));
                    }
                }
                else
                {
                    // just update, basic data only
                    newOrUpdated.updateModifyTime();
                    // Refreshing an existing ad pushes both its modify time and its refresh time
                    // forward before the row is rewritten.
                    newOrUpdated.updateRefreshTime(newOrUpdated.calculateDefaultRefreshTime());
                    int count = resolver.update(
                            ContentUris.withAppendedId(Advert.Columns.CONTENT_URI(authority), newOrUpdated.getId()),
                            newOrUpdated.getContentValues(),
                            null,
                            null
                    );
                    // A failed update is only logged, so the children are still saved below
                    // against the existing row id.
                    if(count <= 0)
                    {
                        CnCLogger.Log.w("Could not update advert details");
                    }
                }

                // ok, we've stored/updated basics, now process the children against our processed data
                if(newOrUpdated.getId() > 0)
                {
                    // for impression uris, we can delete any remaining records
                    if(localDbImpressions != null && localDbImpressions.size() > 0)
                    {
                        // delete anything remaining - it was not matched
                        for(VirtuosoVideoAd.VirtuosoAdImpression entry : localDbImpressions)
                        {
                            // Removes stored impressions that no impression in the new document
                            // matched, by row id.
                            resolver.delete(
                                    AdTrackingBeacon.Columns.CONTENT_URI(authority),
                                    "_id=?",
                                    new String[]{Integer.toString(entry.getRowId())}
                            );
                        }
                    }

                    // ok, now store or update ours
                    for(VirtuosoVideoAd.VirtuosoAdImpression entry: newOrUpdated.getImpressions()) {
                        // Row id 0 counts as an existing row here, while the creative and tracking
                        // checks below need ids above 0.
                        if(entry.getRowId() >= 0)
                        {
                            // update existing
                            resolver.update(
                                    ContentUris.withAppendedId(AdTrackingBeacon.Columns.CONTENT_URI(authority), entry.getRowId()),
                                    entry.getContentValues(),
                                    null,
                                    null
                            );
                        }
                        else
                        {
                            Uri result = resolver.insert(
                                    AdTrackingBeacon.Columns.CONTENT_URI(authority),
                                    entry.getContentValues()
                            );
                            if(result != null)
                            {
                                entry.setRowId(Integer.parseInt(result.getPathSegments().get(1)));
                            }
                        }
                    }


                    // creatives are more complex, checking all children, clearing orphaned data etc.
                    // first on the database side, anything not matched in our local db set can go
                    if(localDbCreatives != null && localDbCreatives.size() > 0)
                    {
                        // delete what we didn't match
                        for(VirtuosoVideoAd.VirtuosoAdCreative entry: localDbCreatives)
                        {
                            // Deletes by the creative's row URI. This covers stored creatives that
                            // the new document no longer lists by id.
                            resolver.delete(
                                    ContentUris.withAppendedId(AdCreativeSlot.Columns.CONTENT_URI(authority), entry.getRowId()),
                                    null,
                                    null
                            );
                        }
                    }

                    // delete any tracking rows that were not matched
                    for(VirtuosoVideoAd.VirtuosoAdTracking entry: remainingTracking)
                    {
                        // Entries with no stored row are skipped, because there is nothing to
                        // delete.
                        if(entry.getRowId() > 0)
                        {
                            resolver.delete(
                                    ContentUris.withAppendedId(AdTrackingBeacon.Columns.CONTENT_URI(authority), entry.getRowId()),
                                    null,
                                    null
                            );
                        }
                    }

                    // store each creative together with its media file and tracking
                    for(VirtuosoVideoAd.VirtuosoAdCreative creativeEntry: newOrUpdated.getInternalCreatives())
                    {
                        // Creatives only get a media file when loadMediaFile returned one, so a
                        // null here means nothing is stored for this creative.
                        VirtuosoAdMediaFile media = creativeEntry.getMediaFile();
                        if(media != null)
                        {
                            // store or update media
                            if(media.getId() > 0)
                            {
                                CnCLogger.Log.d("Media file already created for creative " + creativeEntry.getCreativeId() + " - not recreating");
                                // existing, but does it need a retry?
                                int status = media.getDownloadStatus();
                                // These statuses count as earlier failures. Setting the status
                                // back to pending and rewriting the row puts the existing file up
                                // for download again instead of creating a duplicate.
                                boolean retry = (status == Common.AssetStatus.DOWNLOAD_NOT_PENDING
                                        || status == Common.AssetStatus.DOWNLOAD_REACHABILITY_ERROR
                                        || status == Common.AssetStatus.DOWNLOAD_NETWORK_ERROR
                                        || status == Common.AssetStatus.DOWNLOAD_FILE_COPY_ERROR
                                        || status == Common.AssetStatus.DOWNLOAD_FILE_SIZE_MISMATCH);
                                if(retry)
                                {
                                    CnCLogger.Log.d("Existing media file in failure state. Retrying download");
                                    // Files in other states, such as completed or in progress, are
                                    // left unchanged.
                                    media.setDownloadStatus(Common.AssetStatus.DOWNLOAD_PENDING);
                                    resolver.update(ContentUris.withAppendedId(AdVideoCache.Columns.CONTENT_URI(authority), media.getId()),
                                            media.getContentValues(), null, null);
                                }
                            }
                            else
                            {
                                // brand new media file
                                Uri result = resolver.insert(AdVideoCache.Columns.CONTENT_URI(authority), media.getContentValues());
                                // A failed insert leaves the media id unset, and the creative is
                                // then stored with that unset id.
                                if(result != null)
                                {
                                    // update our record
                                    media.setId(Integer.parseInt(result.getPathSegments().get(1)));
                                }
                            }

                            // update our creative with the media file id
                            creativeEntry.setMediaFileId(media.getId());

                            // now update our creative
                            if(creativeEntry.getRowId() > 0)
                            {
                                // yep, already exists
                                resolver.update(
                                        ContentUris.withAppendedId(AdCreativeSlot.Columns.CONTENT_URI(authority), creativeEntry.getRowId()),
                                        creativeEntry.buildContentValues(),
                                        null,
                                        null
                                );
                            }
                            else
                            {
                                // The row id from this insert is not read back into the creative,
                                // unlike for ads, impressions and tracking.
                                resolver.insert(
                                        AdCreativeSlot.Columns.CONTENT_URI(authority),
                                        creativeEntry.buildContentValues()
                                );
                            }

                            // link tracking up now our creative is updated
                            Uri trackingUri = AdTrackingBeacon.Columns.CONTENT_URI(authority);

                            // Saving tracking after its creative means each event row refers to
                            // the creative id that was just written.
                            for(VirtuosoVideoAd.VirtuosoAdTracking tracking: creativeEntry.getTrackingEvents()) {
                                if(tracking.getRowId() > 0)
                                {
                                    resolver.update(
                                            ContentUris.withAppendedId(trackingUri, tracking.getRowId()),
                                            tracking.getContentValues(),
                                            null,
                                            null
                                    );
                                }
                                else
                                {
                                    Uri insertedUri = resolver.insert(
                                            trackingUri,
                                            tracking.getContentValues()
                                    );
                                    if (insertedUri != null) {
                                        // update our record
                                        tracking.setRowId(Integer.parseInt(insertedUri.getPathSegments().get(1)));
                                    }
                                }
                            }
                        }
                        else
                        {
                            CnCLogger.Log.w("Cannot create creative for ad " + ad.adId + ", creative " + creativeEntry.getCreativeId() + " - missing media");
                        }
                    }
                }
            }
            // Returns the stored ad when it was saved, including when its children could not be
            // saved because the insert failed.
            return newOrUpdated;
        }

        /**
         * Sorts the parsed list in place with MediaFileComparator and returns the widest, then
         * tallest, then highest bitrate file. Returns null for an empty list.
         */
        private VastAd.Linear.MediaFile selectBestMediaFile(List<VastAd.Linear.MediaFile> mediaFiles)
        {
            VastAd.Linear.MediaFile chosen = null;
            if(mediaFiles.size() > 0) {
                // Sorting changes the order of the list held by the parsed creative, not a copy of
                // it.
                Collections.sort(mediaFiles, new MediaFileComparator());
                chosen = mediaFiles.get(0);
            }
            return chosen;
        }

        /**
         * Reuses a stored media row whose assetUrl equals the source URL, so ads that share a
         * video share one cached file. Otherwise it builds a new pending record with a destination
         * path.
         */
        private VirtuosoAdMediaFile loadMediaFile(String adId, VastAd.Linear.MediaFile source)
        {
            VirtuosoAdMediaFile result = null;
            // This local variable hides the field of the same name, but both are built the same
            // way from the same context.
            String authority = CommonUtil.getAuthority(this.context);
            Cursor cursor = null;
            try {
                cursor = resolver.query(
                        AdVideoCache.Columns.CONTENT_URI(authority),
                        AdVideoCache.DEFAULT_PROJECTION,
                        "assetUrl=?",
                        new String[]{source.url},
                        null
                );
                // Only the first row with a matching URL is used.
                if(cursor != null  && cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    result = new VirtuosoAdMediaFile(cursor);
                }
            }
            finally
            {
                if(cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
            }

            if(result == null)
            {
                // first time we've seen this one
                String rawUri = adId + source.id;
                // Keyed by the ad id followed by the media file's id. An empty third argument is
                // passed for this new record.
                result = new VirtuosoAdMediaFile(
                        rawUri,
                        source,
                        ""
                );
                // The destination path is worked out before the record is stored, so the record
                // carries its file path from the first insert.
                String filename = VirtuosoAdMediaFile.buildDestinationFilePath(result, this.resolver, this.authority, this.context);
                result.setFilePath(filename);
                result.setDownloadStatus(Common.AssetStatus.DOWNLOAD_PENDING);
            }

            return result;
        }

    }

    // Created once in the constructor and used by every task this processor starts, including ones
    // that run at the same time.
    private VMAPParser parser;

    /**
     * The vast parser requires 2 callbacks when parsing is complete
     * or an error occurs.
     */
    public interface VastParserObserver {
        /**
         * Codes used here: 1 for cancelled, 2 for I/O failure, 3 for a parser error or no usable
         * ads, 4 for a null result or an exception in the synchronous path.
         */
        void onError(int code, String error, IEngVAsset asset);
        /**
         * Receives the URL that was parsed and the non-empty list of ads, which are already
         * written to the database.
         */
        void onVastParseComplete(URL url, IEngVAsset asset, List<IVideoAd> result);
    }

    /**
     * Instantiate a VAST parser to use for any VAST data received.
     */
    public VastProcessor()
    {
        // Each VastProcessor keeps its own parser for the life of the instance.
        parser = new VMAPParser();
    }

    /**
     * Asynch method for parsing vast data for an asset.
     * This method writes directly to the database so you will need to observe updates in DB tables required.
     * @param url The url to parse
     * @param asset The asset which the vast data relates to
     * @param obs An obsever callback to notify when complete or in case of error
     */
    public void parseAdsForAsset(URL url, IEngVAsset asset, VastParserObserver obs) {

        // Only the observer and URL are checked. The asset is used unchecked while processing ads.
        if(obs == null) {
            throw new IllegalArgumentException("Missing observer");
        }
        if(url == null) {
            throw new IllegalArgumentException("Missing url");
        }

        // Uses the application context so the task does not depend on a shorter-lived context.
        Context context = CommonUtil.getApplicationContext();
        // Returns at once. The outcome reaches the observer later through onPostExecute or
        // onCancelled.
        new VastParseTask(context, asset,obs).execute(url);

    }

    /**
     * Operates in a synchronous manner to the other ad parse method. It will return once back from processing
     * the vast document and parsing its decision to the observer error or complete methods.
     * @param url The url to parse
     * @param asset The asset reference from our database
     * @param obs An obsever callback to notify when complete or in case of error
     */
    public void parseAdsForAssetSynchronous(URL url, IEngVAsset asset, VastParserObserver obs) {
        // Builds the same task but never executes it as an AsyncTask, so parsing, database writes
        // and callbacks all run on the caller's thread.
        VastParseTask parseTask = new VastParseTask(CommonUtil.getApplicationContext(), asset,obs);
        try {
            // A null URL is not rejected here. parseVast then returns an empty list and the
            // observer gets code 3.
            List<IVideoAd> result = parseTask.parseVast(url);
            parseTask.deliverResult(result);
        } catch(Exception e) {
            // Any exception thrown while parsing or delivering, including runtime ones, is
            // reported as code 4 with its message.
            obs.onError(4,e.getMessage(),asset);
        }
    }
}
