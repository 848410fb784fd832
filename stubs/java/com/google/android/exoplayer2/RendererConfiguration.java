package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.8's RendererConfiguration (not served): a renderer's tunneling session. */
public final class RendererConfiguration {
    public static final RendererConfiguration DEFAULT = new RendererConfiguration(0);

    public final int tunnelingAudioSessionId;

    public RendererConfiguration(int tunnelingAudioSessionId) {
        this.tunnelingAudioSessionId = tunnelingAudioSessionId;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RendererConfiguration
                && ((RendererConfiguration) obj).tunnelingAudioSessionId == tunnelingAudioSessionId;
    }

    @Override
    public int hashCode() {
        return tunnelingAudioSessionId;
    }
}
