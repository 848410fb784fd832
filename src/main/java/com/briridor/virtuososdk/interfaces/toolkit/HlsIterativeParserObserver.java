/*
 * Turns a master playlist's parse result into one chosen variant plus its matching audio and
 * subtitle renditions, and hands each one to abstract subclass hooks. onPlaylistParseComplete
 * picks the variant, fills the shared media queue and starts the variant parse; parseNextMediaInfo
 * then drains that queue one entry per call. The other two callbacks record side data into the
 * same VirtuosoManifestProcessorState, which carries the settings and progress across the whole
 * chain of parses.
 */
package com.briridor.virtuososdk.interfaces.toolkit;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.briridor.virtuososdk.ads.googledai.VirtuosoDAI;
import com.briridor.virtuososdk.client.IQueue;
import com.briridor.virtuososdk.client.ISegmentedAssetFromParserObserver;
import com.briridor.virtuososdk.hlsm3u8.impl.Playlist;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.m3u8.HlsManifestParser;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsMediaInfo;
import com.briridor.virtuososdk.internal.interfaces.m3u8.IHlsPlaylistInfo;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HlsIterativeParserObserver  implements HlsManifestParser.M3u8ParserObserver {

    protected VirtuosoManifestProcessorState state;

    /**
     * Mutable record shared by every parse in one asset's chain; its public fields are updated in
     * place. The constructor starts with an empty media queue and manifest map and leaves formats,
     * fromFile and daiDocument null; topLevelManifestUrl stays null until a caller sets it.
     */
    static public class VirtuosoManifestProcessorState {
        @Nullable
        public IQueue.IQueuedAssetPermissionObserver assetPermissionObserver;
        public ISegmentedAssetFromParserObserver observer;
        public int desiredBitRate;
        public String assetId;
        public String metadata;
        public boolean downloadEncryptionkeys;
        public String codecs;
        public String topLevelManifestUrl;
        public List<IHlsMediaInfo> mediaInfoToParse;
        public Map<String, String> topLevelManifestStringMap;
        public boolean addToQueue;
        public String[] formats;
        public IEngVSegmentedFile fromFile;
        public VirtuosoDAI daiDocument;


        public VirtuosoManifestProcessorState (ISegmentedAssetFromParserObserver aObserver,
                                               int aDesiredBitRate,
                                               String aAssetId,
                                               String aMetadata,
                                               boolean aDownloadEncryptionkeys,
                                               boolean aAddToQueue,
                                               String aCodecs,
                                               @Nullable IQueue.IQueuedAssetPermissionObserver aAssetPermissionObserver) {
            observer = aObserver;
            desiredBitRate = aDesiredBitRate;
            assetId = aAssetId;
            metadata = aMetadata;
            downloadEncryptionkeys = aDownloadEncryptionkeys;
            addToQueue = aAddToQueue;
            codecs = aCodecs;
            assetPermissionObserver = aAssetPermissionObserver;
            mediaInfoToParse = new ArrayList<IHlsMediaInfo>();
            topLevelManifestStringMap = new HashMap<String, String>();
            formats = null;
            fromFile = null;
            daiDocument = null;
        }

    }

    public HlsIterativeParserObserver(VirtuosoManifestProcessorState aState) {
        state = aState;
    }


    @Override
    public void onPlaylistParseComplete(IHlsMediaInfo[] aMedInfoArr, IHlsPlaylistInfo[] aPlInfoArr, final Playlist topLevelplaylist) {

        // Cleared first so renditions queued for an earlier master playlist are never parsed along
        // with this one.
        state.mediaInfoToParse.clear();

        // find the closest bit rate to the one required
        IHlsPlaylistInfo selectedPlayListInfo = null;
        IHlsPlaylistInfo largestPlayListInfo = null;
        IHlsPlaylistInfo smallestPlayListInfo = null;


        // Only codec-matching variants count. An exact bandwidth match wins at once; otherwise the
        // loop keeps the highest bandwidth below the target and the lowest overall. Example:
        // target 800000 with 400000, 1200000 and 600000 keeps 600000 and 400000.
        for (IHlsPlaylistInfo info : aPlInfoArr) {
            if (!matchesCodecs(info.getCodecs())) {
                continue;
            }

            if (info.getBandWidth() == state.desiredBitRate) {
                // exact match we're done,
                selectedPlayListInfo = info;
                break;
            } else if (largestPlayListInfo == null || info.getBandWidth() > largestPlayListInfo.getBandWidth()) {
                if (info.getBandWidth() < state.desiredBitRate) {
                    largestPlayListInfo = info;
                }
            }

            if (smallestPlayListInfo == null || info.getBandWidth() < smallestPlayListInfo.getBandWidth()) {
                smallestPlayListInfo = info;
            }
        }

        // if we fell out of the loop and we still don't have a playlist
        if (selectedPlayListInfo == null) {
            // Prefers the best variant under the target; if every match is above it, the lowest
            // wins, e.g. target 300000 with 400000 and 1200000 picks 400000.
            selectedPlayListInfo = (largestPlayListInfo != null) ? largestPlayListInfo : smallestPlayListInfo;
        }

        // Reached only when no variant passed matchesCodecs, or the array was empty; error 3 lists
        // the requested formats when any were set.
        if (selectedPlayListInfo == null) {
            // the selected playlist is still null report an error back to the observer.
            if (state.formats != null && state.formats.length > 0) {
                onError(3, "no streams match desirec codecs: " + TextUtils.join(",", state.formats));
            } else {
                onError(3, "manifest contains no playlists");
            }
            return;
        }

        // collect the subtitle and audio media that belong with the selected playlist
        for (IHlsMediaInfo manInfo : aMedInfoArr) {

            // Subtitles are kept only when their group equals the chosen variant's subtitle group,
            // compared case-insensitively.
            if ("subtitles".equalsIgnoreCase(manInfo.getType()) &&
                    TextUtils.isEmpty(selectedPlayListInfo.getSubtitleGroup()) == false &&
                    selectedPlayListInfo.getSubtitleGroup().equalsIgnoreCase(manInfo.getGroupID())) {
                    state.mediaInfoToParse.add(manInfo);
            } else if ("audio".equalsIgnoreCase(manInfo.getType())) {
                // Audio is kept when any codec-matching variant, not only the chosen one, names
                // its group; the break stops one rendition being queued twice when several
                // variants share a group. Closed captions and other types are not queued.
                for (IHlsPlaylistInfo plinfo : aPlInfoArr) {
                    if (matchesCodecs(plinfo.getCodecs())) {
                        // this line matches the codecs, if the audio group matches also, then we have what
                        // we're looking for.
                        if (TextUtils.isEmpty(plinfo.getAudioGroup())==false && plinfo.getAudioGroup().equalsIgnoreCase(manInfo.getGroupID())) {
                            state.mediaInfoToParse.add(manInfo);
                            break;
                        }
                    }
                }
            }
        }

        // parse the playlist
        try {
            // The variant is parsed as type 2 with no subfolder and its playlist info as the info
            // object; a malformed URL is reported through handleSegmentedFile with a null file and
            // code 5.
            parseSubManifest(state, selectedPlayListInfo.getURI().toURL(), 2, null, selectedPlayListInfo);
        } catch (MalformedURLException e) {
            // we should never get here since we know this was parsed from a valid url but just in case
            handleSegmentedFile(state.observer, null, 5, false);
        }
    }

    /*
        Stores the raw manifest string when the top level manifest has been downloaded
     */
    @Override
    public void onManifestDownloadComplete(String manifestUrl, String manifestString) {
        // Keeps only the top-level manifest text, keyed by its URL; nothing is stored while
        // topLevelManifestUrl is null, and a repeat download of that URL overwrites the entry.
        if (state.topLevelManifestUrl!=null)
        {
            if (state.topLevelManifestUrl.equals(manifestUrl))
            {
                // if this is the top level manifest, we store the string
                state.topLevelManifestStringMap.put(state.topLevelManifestUrl, manifestString);
            }
        }
    }

    @Override
    public void onDAIDocument(VirtuosoDAI daiDocument) {
        // HLSManifestParser delivers this before the matching parse-complete callback, so the
        // document is already in state when that callback runs; a later document replaces it.
        state.daiDocument = daiDocument;
    }

    /**
     * Takes the oldest queued rendition and starts its parse. Returns true whenever an entry was
     * taken, even if its URL was malformed and only logged, and false once the queue is empty, so
     * callers can repeat until false.
     */
    protected boolean parseNextMediaInfo() {
        // We parse the next queued media info
        if (!state.mediaInfoToParse.isEmpty()) {

            IHlsMediaInfo mInfo = state.mediaInfoToParse.get(0);
            state.mediaInfoToParse.remove(0);
            // now parse the media manifest
            URL mUrl = null;
            try {
                // An empty URI string leaves the URL null, so parseSubManifest is still called but
                // with no target URL.
                if (TextUtils.isEmpty(mInfo.getURI().toString()) == false) {
                    mUrl = mInfo.getURI().toURL();
                }
                parseSubManifest(state, mUrl, mInfo.getManifestType(), mInfo.getSubFolder(),mInfo);
            } catch(MalformedURLException ex){
                CnCLogger.Log.e("Invalid ext-x-media URL", ex);
            }
            return true;

        }
        return false;
    }

    /**
     * parseSubManifest starts one playlist or rendition parse, handleSegmentedFile receives a
     * result code, and matchesCodecs filters the variants used by both selection and audio
     * matching.
     */
    protected abstract void parseSubManifest(VirtuosoManifestProcessorState state, URL targetURL, int manifestType, String subFolder, Object infoObject);
    protected abstract void handleSegmentedFile(ISegmentedAssetFromParserObserver observer, IEngVSegmentedFile aFile, int res, boolean aPreexisting);
    protected abstract boolean matchesCodecs(String codecsString);
}
