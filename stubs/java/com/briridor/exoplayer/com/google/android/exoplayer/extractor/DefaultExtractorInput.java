// Stand-in for the repackaged ExoPlayer v1 com.google.android.exoplayer.extractor.DefaultExtractorInput.
package com.briridor.exoplayer.com.google.android.exoplayer.extractor;

import com.briridor.exoplayer.com.google.android.exoplayer.upstream.DataSource;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;

/** An ExtractorInput over an opened DataSource. */
public final class DefaultExtractorInput implements ExtractorInput {

    private final DataSource dataSource;
    private final long streamLength;
    private long position;
    /** Bytes read from the source ahead of position, for peeking. */
    private byte[] peekBuffer = new byte[0];
    private int peekLength;
    private int peekPosition;

    /**
     * @param position the position in the stream that the source is opened at
     * @param length the end of the stream, or -1 when unknown
     */
    public DefaultExtractorInput(DataSource dataSource, long position, long length) {
        this.dataSource = dataSource;
        this.position = position;
        this.streamLength = length;
    }

    @Override
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException {
        int done = Math.min(peekLength, length);
        System.arraycopy(peekBuffer, 0, target, offset, done);
        peekLength -= done;
        System.arraycopy(peekBuffer, done, peekBuffer, 0, peekLength);
        peekPosition = Math.max(0, peekPosition - done);
        while (done < length) {
            int read = readSource(target, offset + done, length - done);
            if (read == -1) {
                if (allowEndOfInput && done == 0) {
                    return false;
                }
                throw new EOFException();
            }
            done += read;
        }
        position += length;
        return true;
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws IOException, InterruptedException {
        readFully(target, offset, length, false);
    }

    @Override
    public void skipFully(int length) throws IOException, InterruptedException {
        byte[] scratch = new byte[Math.min(length, 4096)];
        while (length > 0) {
            int chunk = Math.min(length, scratch.length);
            readFully(scratch, 0, chunk);
            length -= chunk;
        }
    }

    @Override
    public void peekFully(byte[] target, int offset, int length) throws IOException, InterruptedException {
        int needed = peekPosition + length;
        if (needed > peekBuffer.length) {
            peekBuffer = Arrays.copyOf(peekBuffer, Math.max(needed, peekBuffer.length * 2));
        }
        while (peekLength < needed) {
            int read = readSource(peekBuffer, peekLength, needed - peekLength);
            if (read == -1) {
                throw new EOFException();
            }
            peekLength += read;
        }
        System.arraycopy(peekBuffer, peekPosition, target, offset, length);
        peekPosition = needed;
    }

    @Override
    public void resetPeekPosition() {
        peekPosition = 0;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getLength() {
        return streamLength;
    }

    private int readSource(byte[] target, int offset, int length) throws IOException, InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        try {
            return dataSource.read(target, offset, length);
        } catch (InterruptedIOException e) {
            throw new InterruptedException();
        }
    }
}
