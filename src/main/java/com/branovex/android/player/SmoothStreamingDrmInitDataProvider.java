/*
 * Downloads a Smooth Streaming manifest and turns its protection header into DrmInitData for video
 * and audio, so DRM sessions can be set up from the manifest alone. loadDrmInitData creates one
 * DataSource from the factory and hands it to loadManifest, which opens, parses and closes it.
 * Both results are then built from the same protection UUID and payload.
 */
package com.branovex.android.player;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.branovex.android.drm.DrmInitDataContainer;
import com.branovex.android.network.DataSourceFactory;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifest;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;

class SmoothStreamingDrmInitDataProvider implements PlayerPlugin.DrmInitDataProvider {
    @NonNull
    @Override
    public DrmInitDataContainer loadDrmInitData(@NonNull String manifestUrl, boolean mergeVideoTracks, @NonNull DataSourceFactory dataSourceFactory) throws Exception {
        DrmInitData videoDrmInitData = null;
        DrmInitData audioDrmInitData = null;
        DataSource dataSource = dataSourceFactory.createDataSource();
        SsManifest manifest = loadManifest(manifestUrl, dataSource);
        // Without a protection element both entries stay null; a container is still returned,
        // never null.
        if (manifest.protectionElement != null) {
            DrmInitData.SchemeData[] schemeDatas = new DrmInitData.SchemeData[1];
            // Video and audio get identical UUID and data; only the MIME type differs, VIDEO_MP4
            // versus AUDIO_MP4.
            schemeDatas[0] = new DrmInitData.SchemeData(manifest.protectionElement.uuid, MimeTypes.VIDEO_MP4, manifest.protectionElement.data);
            videoDrmInitData = new DrmInitData(schemeDatas);

            // A separate single-entry array is built for audio, so the two DrmInitData objects do
            // not share one array.
            schemeDatas = new DrmInitData.SchemeData[1];
            schemeDatas[0] = new DrmInitData.SchemeData(manifest.protectionElement.uuid, MimeTypes.AUDIO_MP4, manifest.protectionElement.data);
            audioDrmInitData = new DrmInitData(schemeDatas);
        }
        return new DrmInitDataContainer(videoDrmInitData, audioDrmInitData);
    }

    @NonNull
    private SsManifest loadManifest(@NonNull String manifestUrl, @NonNull DataSource dataSource) throws IOException {
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, new DataSpec(Uri.parse(manifestUrl)));
        try {
            inputStream.open();
            SsManifestParser parser = new SsManifestParser();
            // The URI passed to the parser is the one the open data source reports, which
            // ExoPlayer may give as the address actually read, for example after a redirect.
            return parser.parse(dataSource.getUri(), inputStream);
        } finally {
            // Closing in finally releases the stream and its data source even when open or parsing
            // throws.
            inputStream.close();
        }
    }
}
