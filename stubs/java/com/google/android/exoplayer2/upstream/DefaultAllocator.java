package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.8's DefaultAllocator (not served): counts the memory that loads hold. */
public final class DefaultAllocator implements Allocator {
    private int allocatedBytes;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
    }

    public synchronized void reset() {
        allocatedBytes = 0;
    }

    public synchronized void setTargetBufferSize(int targetBufferSize) {
    }

    @Override
    public synchronized int getTotalBytesAllocated() {
        return allocatedBytes;
    }
}
