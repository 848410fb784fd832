package com.google.android.exoplayer2.text;

import java.util.List;

/** Stand-in for ExoPlayer 2.8's TextOutput (not served): receives the cues to show. */
public interface TextOutput {
    void onCues(List<Cue> cues);
}
