// Stand-in for the Google Cast framework's CastSession (a cast device, not served here): a session
// with a receiver, through which media is loaded. No cast device is ever found, so none is started.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession() {
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }
}
