// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.extractor.Extractor.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

import java.io.IOException;

/** Reads a container format from an ExtractorInput and reports what it finds to an ExtractorOutput. */
public interface Extractor {

    /** read() returns this while there is more to read. */
    int RESULT_CONTINUE = 0;
    /** read() returns this at the end of the input. */
    int RESULT_END_OF_INPUT = -1;

    /** Peeks at the start of the input and says whether this extractor reads its format. */
    boolean sniff(ExtractorInput input) throws IOException, InterruptedException;

    void init(ExtractorOutput output);

    /** Reads the next unit of the input; returns RESULT_CONTINUE or RESULT_END_OF_INPUT. */
    int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException;
}
