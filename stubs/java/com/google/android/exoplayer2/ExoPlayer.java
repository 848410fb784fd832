package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/** Stand-in for ExoPlayer 2.8's ExoPlayer (not served): the calls the player SDK makes on its player. */
public interface ExoPlayer extends Player {

    /** A message for a renderer, delivered through {@link Renderer#handleMessage}. */
    final class ExoPlayerMessage {
        public final Renderer target;
        public final int messageType;
        public final Object message;

        public ExoPlayerMessage(Renderer target, int messageType, Object message) {
            this.target = target;
            this.messageType = messageType;
            this.message = message;
        }
    }

    void addListener(Player.EventListener listener);

    void prepare(MediaSource mediaSource);

    void release();

    void seekTo(long positionMs);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    void setPlaybackParameters(PlaybackParameters playbackParameters);

    Timeline getCurrentTimeline();

    int getCurrentWindowIndex();

    int getCurrentPeriodIndex();

    Object getCurrentManifest();

    long getCurrentPosition();

    long getContentPosition();

    long getContentDuration();

    long getBufferedPosition();

    long getBackBufferedPosition();

    long getPositionInPeriod();

    boolean isPlayingAd();

    boolean isCurrentWindowDynamic();

    void sendMessages(ExoPlayerMessage... messages);

    void blockingSendMessages(ExoPlayerMessage... messages);
}
