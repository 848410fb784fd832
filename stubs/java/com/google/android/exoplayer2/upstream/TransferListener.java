package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.8's TransferListener (not served): told of each transfer of a source. */
public interface TransferListener<S> {
    void onTransferStart(S source, DataSpec dataSpec);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
