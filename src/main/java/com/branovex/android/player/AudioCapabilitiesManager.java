/*
 * Keeps one process-wide AudioCapabilitiesReceiver registered and caches the latest
 * AudioCapabilities. The cached value starts as the result of register() and is replaced on each
 * change callback.
 */
package com.branovex.android.player;

import android.content.Context;

import com.branovex.android.PlayerSDK;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;

public class AudioCapabilitiesManager implements AudioCapabilitiesReceiver.Listener {

    private static AudioCapabilitiesManager instance = null;

    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    private AudioCapabilities audioCapabilities;

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static AudioCapabilitiesManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioCapabilitiesManager(context);
        }
        return instance;
    }

    private AudioCapabilitiesManager(Context context) {
        // A null context falls back to PlayerSDK.getContext(), and the receiver is given the
        // application context rather than the caller's own context.
        if (context == null) {
            context = PlayerSDK.getContext();
        }
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(context.getApplicationContext(), this);
        audioCapabilities = audioCapabilitiesReceiver.register();
    }

    public AudioCapabilities getAudioCapabilities() {
        return audioCapabilities;
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        this.audioCapabilities = audioCapabilities;
    }
}
