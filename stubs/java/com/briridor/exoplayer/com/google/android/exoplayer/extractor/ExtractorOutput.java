// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.extractor.ExtractorOutput;
// as repackaged, drmInitData takes the download SDK's IDrmInitData.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

import com.briridor.virtuososdk.client.drm.IDrmInitData;

/** Receives what an Extractor finds. */
public interface ExtractorOutput {

    TrackOutput track(int trackId);

    /** Called once all tracks are known. */
    void endTracks();

    void seekMap(SeekMap seekMap);

    /** Called with the DRM init data of protected media, before its tracks. */
    void drmInitData(IDrmInitData drmInitData);
}
