/*
 * Finds DRM initialization data for a DASH stream before playback. loadDrmInitData downloads and
 * parses the manifest with MPDParser, takes the first period, and reads the DRM data of the first
 * representation in the video and the audio adaptation sets. Only when neither is found in the
 * manifest does it fetch those representations' initialization segments and take DRM data from the
 * extracted sample format. One DataSource from the factory serves the manifest and segment
 * requests, and both results go into a DrmInitDataContainer, with null for a track that has none.
 */
package com.branovex.android.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.source.chunk.ChunkExtractorWrapper;
import com.google.android.exoplayer2.source.chunk.InitializationChunk;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

class DashDrmInitDataProvider implements PlayerPlugin.DrmInitDataProvider {

    // We currently look only at the first period.
    private final int periodIndex = 0;

    @NonNull
    @Override
    public DrmInitDataContainer loadDrmInitData(@NonNull final String manifestUrl,
                                                final boolean mergeVideoTracks,
                                                @NonNull final DataSourceFactory factory) throws Exception {
        final DataSource dataSource = factory.createDataSource();
        final DashManifest manifest = this.loadManifest(manifestUrl, mergeVideoTracks, dataSource);
        DrmInitData videoDrmInitData = null;
        DrmInitData audioDrmInitData = null;

        // A manifest without periods returns a container with both entries null rather than
        // failing.
        if (manifest.getPeriodCount() > 0) {
            final Period period = manifest.getPeriod(0);

            videoDrmInitData = this.loadManifestDrmInitData(period, C.TRACK_TYPE_VIDEO);
            audioDrmInitData = this.loadManifestDrmInitData(period, C.TRACK_TYPE_AUDIO);

            // if we could not find init data in the manifest, try to load it from the initialization segments
            if (videoDrmInitData == null && audioDrmInitData == null) {
                videoDrmInitData = loadChunkDrmInitData(dataSource, period, C.TRACK_TYPE_VIDEO);
                audioDrmInitData = loadChunkDrmInitData(dataSource, period, C.TRACK_TYPE_AUDIO);
            }

        }

        return new DrmInitDataContainer(videoDrmInitData, audioDrmInitData);
    }

    /**
     * Looks only at the manifest: the first adaptation set of the given track type and its first
     * representation's format. Returns null when no such set exists, the set has no
     * representations, or the format has no DRM data.
     */
    @Nullable
    private DrmInitData loadManifestDrmInitData(@NonNull final Period period,
                                                final int trackType) {
        final int videoIndex = period.getAdaptationSetIndex(trackType);
        if (videoIndex != -1) {
            final AdaptationSet adaptationSet = period.adaptationSets.get(videoIndex);
            if (!adaptationSet.representations.isEmpty()) {
                final Representation representation = adaptationSet.representations.get(0);
                return representation.format.drmInitData;
            }
        }
        return null;
    }

    /**
     * Selects the same representation as the manifest lookup, but loads its initialization segment
     * over the network and returns DRM data from the format the extractor reports. Returns null
     * when any step finds nothing.
     */
    @Nullable
    private DrmInitData loadChunkDrmInitData(@NonNull final DataSource dataSource,
                                             @NonNull final Period period,
                                             final int trackType) throws IOException, InterruptedException {
        DrmInitData result = null;
        final int videoIndex = period.getAdaptationSetIndex(trackType);
        if (videoIndex != -1) {
            DataSource currentDataSource = dataSource;
            final AdaptationSet adaptationSet = period.adaptationSets.get(videoIndex);
            if (!adaptationSet.representations.isEmpty()) {
                final Representation representation = adaptationSet.representations.get(0);
                final Format dataFormat = this.loadFormatFromInitSegment(currentDataSource,
                    trackType, representation);
                if (dataFormat != null) {
                    result = dataFormat.drmInitData;
                }
            }
        }
        return result;
    }

    @WorkerThread
    @NonNull
    private DashManifest loadManifest(@NonNull final String manifestUrl,
                                      final boolean mergeVideoTracks,
                                      @NonNull final DataSource dataSource) throws IOException {

        // Closed in finally so the stream is released even when opening or parsing throws.
        final DataSourceInputStream loadable = new DataSourceInputStream(dataSource, new DataSpec(Uri.parse(manifestUrl)));
        try {
            loadable.open();
            final MPDParser mpdParser = new MPDParser(PlayerSDK.PRESCAN_DASH_MANIFESTS, mergeVideoTracks);
            // Parsing uses the URI reported by the open data source rather than manifestUrl, so
            // relative URLs resolve against the address actually read.
            return mpdParser.parse(dataSource.getUri(), loadable);
        } finally {
            loadable.close();
        }

    }

    /**
     * Requests only the byte range named by the initialization RangedUri, resolved against the
     * representation's base URL and keyed with its cache key, and runs it through an
     * InitializationChunk. Returns null when there is no initialization URI or the extractor
     * yields no sample formats.
     */
    @Nullable
    private Format loadFormatFromInitSegment(@NonNull final DataSource dataSource,
                                             final int type,
                                             @NonNull final Representation representation) throws IOException, InterruptedException {
        final RangedUri initializationUri = representation.getInitializationUri();
        if (initializationUri != null) {
            final DataSpec requestedDataSpec = new DataSpec(
                initializationUri.resolveUri(representation.baseUrl),
                initializationUri.start, initializationUri.length, representation.getCacheKey());

            final ChunkExtractorWrapper chunkExtractorWrapper = this.newWrappedExtractor(type,
                representation.format);
            final InitializationChunk initializationChunk =
                new InitializationChunk(dataSource, requestedDataSpec, representation.format, 0, null,
                    chunkExtractorWrapper);
            // load() blocks until the segment has been read through the extractor, which is why
            // the sample formats are inspected only afterwards.
            initializationChunk.load();
            if (chunkExtractorWrapper.getSampleFormats() != null && chunkExtractorWrapper.getSampleFormats().length > 0) {
                return chunkExtractorWrapper.getSampleFormats()[0];
            }
        }
        return null;
    }

    /**
     * Chooses the extractor by container MIME type prefix: WebM audio or video gets
     * MatroskaExtractor, and anything else gets FragmentedMp4Extractor.
     */
    @NonNull
    private ChunkExtractorWrapper newWrappedExtractor(final int type,
                                                      @NonNull final Format format) {
        final String containerMimeType = format.containerMimeType;
        final boolean isWebm = containerMimeType.startsWith(MimeTypes.VIDEO_WEBM) || containerMimeType.startsWith(MimeTypes.AUDIO_WEBM);
        final Extractor extractor;
        if (isWebm) {
            extractor = new MatroskaExtractor();
        } else {
            extractor = new FragmentedMp4Extractor();
        }

        return new ChunkExtractorWrapper(extractor, type, format);
    }

}
