package com.google.android.exoplayer2.decoder;

import java.nio.ByteBuffer;

/** Stand-in for ExoPlayer 2.8's DecoderInputBuffer (not served): one sample handed to a renderer. */
public class DecoderInputBuffer {
    public static final int FLAG_END_OF_STREAM = 4;
    public static final int FLAG_DECODE_ONLY = 0x80000000;

    public ByteBuffer data;
    public long timeUs;
    private int flags;

    public final void clear() {
        flags = 0;
        if (data != null) {
            data.clear();
        }
    }

    public final void flip() {
        data.flip();
    }

    /** Makes data hold at least length bytes. */
    public final void ensureSpaceForWrite(int length) {
        if (data == null || data.capacity() < length) {
            data = ByteBuffer.allocate(length);
        }
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final boolean isEndOfStream() {
        return (flags & FLAG_END_OF_STREAM) != 0;
    }

    public final boolean isDecodeOnly() {
        return (flags & FLAG_DECODE_ONLY) != 0;
    }
}
