package com.briridor.virtuososdk.interfaces.toolkit;

import com.briridor.virtuososdk.hssmanifest.impl.Manifest;
import com.briridor.virtuososdk.hssmanifest.impl.StreamIndex;
import com.briridor.virtuososdk.internal.interfaces.hss.IHssManifest;

import java.net.URL;
import java.util.List;

/**
 * Implementation of {@link IHssManifest}: a parsed Smooth Streaming manifest and the url it was
 * read from.
 */
public class HssManifestInfo implements IHssManifest {

    public final Manifest manifest;
    private final URL url;

    public HssManifestInfo(Manifest manifest, URL url) {
        this.manifest = manifest;
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }

    /** The duration of the presentation, in timescale units. */
    public long targetDuration() {
        return manifest.duration();
    }

    public long timescale() {
        return manifest.timescale();
    }

    public List<StreamIndex> streamIndices() {
        return manifest.streamIndices();
    }
}
