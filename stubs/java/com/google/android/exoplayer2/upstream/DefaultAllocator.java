package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.8's DefaultAllocator (not served): counts the memory that loads hold. */
public final class DefaultAllocator implements Allocator {
    private final int individualAllocationSize;
    private int targetBufferSize;
    private int allocatedBytes;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    public synchronized void reset() {
        allocatedBytes = 0;
    }

    public synchronized void setTargetBufferSize(int targetBufferSize) {
        this.targetBufferSize = targetBufferSize;
    }

    @Override
    public synchronized int getTotalBytesAllocated() {
        return allocatedBytes;
    }

    @Override
    public int getIndividualAllocationLength() {
        return individualAllocationSize;
    }
}
