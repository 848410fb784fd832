package com.google.android.exoplayer2.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/** Stand-in for ExoPlayer 2.8's AudioCapabilitiesReceiver (not served): follows HDMI audio plug broadcasts. */
public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every non-sticky plug broadcast reaches the listener here; ExoPlayer calls it only
            // when the capabilities differ from the last ones.
            if (!isInitialStickyBroadcast()) {
                listener.onAudioCapabilitiesChanged(AudioCapabilities.getCapabilities(intent));
            }
        }
    };

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public AudioCapabilities register() {
        Intent sticky = context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        return AudioCapabilities.getCapabilities(sticky);
    }
}
