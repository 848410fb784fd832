package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.util.Util;

/** Stand-in for ExoPlayer 2.8's TrackSelectorResult (not served): what a track selector chose. */
public class TrackSelectorResult {
    public final RendererConfiguration[] rendererConfigurations;
    public final TrackSelectionArray selections;
    public final Object info;

    public TrackSelectorResult(RendererConfiguration[] rendererConfigurations, TrackSelection[] selections, Object info) {
        this.rendererConfigurations = rendererConfigurations;
        this.selections = new TrackSelectionArray(selections);
        this.info = info;
    }

    public boolean isRendererEnabled(int index) {
        return rendererConfigurations[index] != null;
    }

    public boolean isEquivalent(TrackSelectorResult other, int index) {
        return other != null
                && Util.areEqual(rendererConfigurations[index], other.rendererConfigurations[index])
                && Util.areEqual(selections.get(index), other.selections.get(index));
    }
}
