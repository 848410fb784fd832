package com.briridor.virtuososdk.client.ads;

/**
 * A span of a server side (DAI) stream taken by ads; times in milliseconds of stream time.
 */
public interface IServerDAICuePoint {
    long getStartTime();
    long getDuration();
    long getEndTime();
    boolean isPlayed();
    void setPlayed(boolean played);
}
