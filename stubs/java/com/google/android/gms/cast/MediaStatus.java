// Stand-in for the Google Cast framework's MediaStatus (a cast device, not served here): the
// receiver's playback status. No receiver is ever connected, so none is ever reported.
package com.google.android.gms.cast;

public class MediaStatus {
    public long[] getActiveTrackIds() {
        return null;
    }
}
