package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.8's Allocator (not served): hands out the buffer memory of media loads. */
public interface Allocator {
    int getTotalBytesAllocated();
}
