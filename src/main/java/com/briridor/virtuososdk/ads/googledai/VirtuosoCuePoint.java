/*
 * Holds one ad cue point as a start and a duration in milliseconds, plus a played flag, with the
 * end always derived as start plus duration. The float constructor takes seconds, as found in DAI
 * responses, and the long constructor takes milliseconds. extendCue stretches a cue to cover a
 * later ad that starts at or after its start.
 */
package com.briridor.virtuososdk.ads.googledai;

import com.briridor.virtuososdk.client.ads.IServerDAICuePoint;

/**
 * A basic implementation of {@link IServerDAICuePoint}
 **/
public class VirtuosoCuePoint implements IServerDAICuePoint {

    private long startMillis;
    private long durationMillis;
    private boolean played;

    protected VirtuosoCuePoint(float start, float duration) {
        // The cast truncates, for example a start of 12.5 s gives 12500.
        startMillis = (long) (start * 1000);
        durationMillis = (long) (duration * 1000);
        this.played = false;
    }

    public VirtuosoCuePoint(long startMillis, long duration) {
        this.startMillis = startMillis;
        durationMillis = duration;
        this.played = false;
    }

    public void extendCue(long nextStart, long duration) {
        if (nextStart < startMillis) {
            throw new IllegalArgumentException("Cannot extend cue with a prior starting time");
        }
        // The end becomes the new ad's end. For example, start 10000 with an ad at 25000 lasting
        // 15000 gives a duration of 30000, ending at 40000.
        this.durationMillis = nextStart - startMillis + duration;
    }

    @Override
    public long getStartTime() {
        return startMillis;
    }

    @Override
    public long getDuration() {
        return durationMillis;
    }

    @Override
    public long getEndTime() {
        return startMillis + durationMillis;
    }

    @Override
    public boolean isPlayed() {
        return played;
    }

    @Override
    public void setPlayed(boolean played) {
        this.played = played;
    }

    /**
     * Half-open overlap test, the same rule as DAIProcessor.cueContainsSegment: cues that only
     * touch end to start do not intersect.
     */
    public boolean intersects(IServerDAICuePoint cue) {
        return (cue.getStartTime() >= startMillis && cue.getStartTime() < getEndTime() ||
                (startMillis >= cue.getStartTime() && startMillis < cue.getEndTime()));
    }

}
