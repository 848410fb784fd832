package com.google.android.exoplayer2.audio;

/** Stand-in for ExoPlayer 2.8's AudioSink (not served): the errors an audio output reports. */
public interface AudioSink {

    final class ConfigurationException extends Exception {
    }

    final class InitializationException extends Exception {
    }

    final class WriteException extends Exception {
    }
}
