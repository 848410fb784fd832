package com.briridor.virtuososdk.client.ads;

import java.util.List;

/**
 * The server side (DAI) ads of one asset, with the mapping between stream time (ads included) and
 * content time; times in milliseconds.
 */
public interface IServerDAIPackage {
    long getContentDuration();
    long getTotalDuration();
    List<IServerDAICuePoint> getCuePoints();
    /** Reports that the player met the given media verification id in the stream. */
    void sendMediaVerificationId(String mediaVerificationId, long currentPlaybackPosition);
    void setMediaPlaybackPosition(long currentPlaybackPosition);
    /** When set, cue points are marked played as playback passes them. */
    void useAutomaticCueMarks(boolean automatic);
    long getStreamTimeForContentTime(long contentTime);
    long getContentTimeForStreamTime(long streamTime);
    IServerDAICuePoint getPreviousCuePointForStreamTime(long streamTime);
}
