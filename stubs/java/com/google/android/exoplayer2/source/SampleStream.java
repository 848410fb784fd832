package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

/** Stand-in for ExoPlayer 2.8's SampleStream (not served): the samples of one track. */
public interface SampleStream {

    /** Reads the format (first) or the next sample: one of C.RESULT_*. */
    int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, boolean formatRequired);

    /** Stops loading the sample that is being loaded. */
    void cancelLoading();
}
