// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.extractor.ExtractorInput.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

import java.io.IOException;

/** Input read by an Extractor, with a peek window ahead of the read position. */
public interface ExtractorInput {

    /**
     * Reads length bytes. Returns false, reading nothing, when allowEndOfInput is set and the input
     * ends before the first byte; an end later on throws EOFException.
     */
    boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException;

    void readFully(byte[] target, int offset, int length) throws IOException, InterruptedException;

    void skipFully(int length) throws IOException, InterruptedException;

    /** Reads ahead without moving the read position; peeks follow on from each other. */
    void peekFully(byte[] target, int offset, int length) throws IOException, InterruptedException;

    /** Moves the peek position back to the read position. */
    void resetPeekPosition();

    long getPosition();

    /** The length of the whole input, or -1 when unknown. */
    long getLength();
}
