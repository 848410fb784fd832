/*
 * Start time and duration of one expanded SegmentTimeline entry.
 */
package com.briridor.dash.mpd;

class TimelineEntry
{
	long startTime;
    long duration;

    public TimelineEntry(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
    }
}
