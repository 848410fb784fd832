/*
 * Chooses which video track ExoPlayer loads for one track group. One of four strategies, picked
 * from the ABR configuration's method, makes the choice, and manual-selection, keep-initial and
 * buffer-hysteresis rules are applied on top of it. ExoPlayer calls updateSelectedTrack before
 * loading and evaluateQueueSize to decide how many queued chunks to keep; both consult the active
 * AbrAlgorithm, which keeps its own counters or state between calls. Settings, load control and
 * playback speed come through a ConfigurationWrapper, and player bandwidth samples can cancel an
 * in-progress download when the strategy recommends it. Track indices follow ExoPlayer's
 * descending-bitrate order, so index 0 is the highest quality and length - 1 the lowest.
 */
package com.branovex.android.player;

import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.abr.gen.CommonAbr;
import com.branovex.abr.gen.Configuration;
import com.branovex.abr.gen.State;
import com.branovex.android.SdkConsts;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.branovex.utils.TimeUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.util.List;
import java.util.concurrent.TimeUnit;

class VideoTrackSelection extends BaseTrackSelection {

  private static final String TAG = "VideoTrackSelection";
  @NonNull
  private final VideoTrackSelection.ConfigurationWrapper configurationWrapper;
  /**
   * Index into this selection's tracks; -1 only marks it as unresolved until the constructor
   * applies a manual or algorithmic choice.
   */
  private int selectedIndex;
  /**
   * ExoPlayer C.SELECTION_REASON_* value; MANUAL also acts as a switch that freezes the selection
   * in updateSelectedTrack and suppresses download aborts while a manual format is configured.
   */
  private int reason;
  /**
   * Human-readable cause of the last decision, printed in the log line; overwritten by the
   * algorithm's description or by the hysteresis messages.
   */
  private String switchDescription = "";
  @NonNull
  private final VideoTrackSelection.AbrAlgorithm algorithm;

  /**
   * configurationWrapper is assigned before the strategy is built because the network strategies'
   * constructors read it through the outer instance. The strategy chosen here is kept for the life
   * of the selection.
   */
  private VideoTrackSelection(TrackGroup group, int[] tracks, @NonNull VideoTrackSelection.ConfigurationWrapper configurationWrapper) {
    super(group, tracks);
    this.configurationWrapper = configurationWrapper;

    AbrConfiguration abrCfg = configurationWrapper.getAbrConfiguration();
    selectedIndex = -1;
    reason = C.SELECTION_REASON_ADAPTIVE;
    switchDescription = "ABR";
    // Any method value other than the three listed selects NetworkBasedAdaptation.
    switch(abrCfg.method) {
      case AbrConfiguration.METHOD_ITERATE:
        algorithm = new IteratingAdaptation(this);
        break;
      case AbrConfiguration.METHOD_FLIP:
        algorithm = new FlipAdaptation(this);
        break;
      case AbrConfiguration.METHOD_COMMON_NBA:
        algorithm = new NetworkCommonAdaptation(this);
        break;
      default:
        algorithm = new NetworkBasedAdaptation(this);
        break;
    }

    // A configured manual format wins over the algorithm; if no track matches,
    // findManuallySelectedTrack returns -1 and the check below falls back to the algorithm's pick
    // while the reason remains manual.
    if (abrCfg.manualSelection != null) {
      selectedIndex = findManuallySelectedTrack(abrCfg);
      reason = C.SELECTION_REASON_MANUAL;
    }

    // Long.MIN_VALUE as nowMs makes NetworkBasedAdaptation skip its blacklist check, and zero
    // position and buffer make this a purely initial choice.
    if (selectedIndex < 0) {
      // Default to initial track until the algorithm can do something better
      selectedIndex = algorithm.updateSelectedTrack(0, 0, Long.MIN_VALUE);
    }

    // Keep-initial is expressed as a manual reason so that updateSelectedTrack returns early and
    // the first pick stays in place.
    if (abrCfg.keepInitialSelection) {
      reason = C.SELECTION_REASON_MANUAL;
      switchDescription = "Keep-Initial";
    }

    final PlayerController pc = configurationWrapper.playerController;
    if (pc != null) {
      // Runs for each bandwidth sample the player reports; when the strategy asks for an abort,
      // loading of the renderer's current sample stream is cancelled.
      pc.getPlayerListeners().addListener(new BranovexBandwidthMeter.EventListener() {
        @Override
        public void onBandwidthSample(int elapsedMs, long bytes, long downloadedBytes, long bitrate) {
            AbrConfiguration abrConfiguration = configurationWrapper.getAbrConfiguration();
            // Only an active manual format disables aborts here; keep-initial alone does not,
            // because only manualSelection is checked.
            if (reason == C.SELECTION_REASON_MANUAL &&
                    abrConfiguration != null && abrConfiguration.manualSelection != null) {
                return;
            }
            // Only NetworkCommonAdaptation can return true; the iterating, flip and network-based
            // strategies always return false.
            if (algorithm.abortDownload(bytes, downloadedBytes, elapsedMs)) {
                if (configurationWrapper.renderer != null) {
                    SampleStream stream = configurationWrapper.renderer.getStream();
                    if (stream != null) {
                      stream.cancelLoading();
                    }
                }
            }
          }
      });
    }
  }

  @Override
  public int getSelectedIndex() {
    return selectedIndex;
  }

  @Override
  public int getSelectionReason() {
    return reason;
  }

  @Override
  public Object getSelectionData() {
    return null;
  }

  /**
   * Asks the strategy for a new index, then vetoes the switch when the buffer does not justify it.
   * Up-switches need at least minDurationForQualityIncreaseUs buffered, and down-switches are
   * refused once maxDurationForQualityDecreaseUs is buffered. The player listeners are told only
   * when the index really changes.
   */
  @Override
  public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
    AbrConfiguration cfg = configurationWrapper.getAbrConfiguration();

    // With keep-initial or a manual format, the strategy is not consulted at all, so its internal
    // state does not advance.
    if (reason == C.SELECTION_REASON_MANUAL && (cfg.manualSelection != null || cfg.keepInitialSelection)) {
      // Always play manually selected tracks
      logFormatChange(bufferedDurationUs);
      return;
    }
    // Milliseconds since boot; strategies use it for blacklist checks, and it is fed into the
    // common ABR state.
    long nowMs = SystemClock.elapsedRealtime();

    int currentSelectedIndex = selectedIndex;
    selectedIndex = algorithm.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, nowMs);
    switchDescription = algorithm.reasonDescription();
    reason = algorithm.reason();

    if (selectedIndex == currentSelectedIndex) { // No change
      logFormatChange(bufferedDurationUs);
      return;
    }

    // Only bitrates are compared below, so resolution has no effect on the veto.
    Format current = getFormat(currentSelectedIndex);
    Format selected = getFormat(selectedIndex);

    // Example: with a 10 s minimum and 6 s buffered, a switch from a 1 Mbit/s to a 2 Mbit/s track
    // is reverted to the current index. With a 25 s maximum for decreases and 30 s buffered, a
    // drop in bitrate is reverted the same way.
    final long minDurationForQualityIncreaseUs = cfg.minDurationForQualityIncreaseUs;

    // We are increasing bitrate but don't have enough buffer yet
    if (selected.bitrate > current.bitrate && bufferedDurationUs < minDurationForQualityIncreaseUs) {
      switchDescription = "Unchanged because Buffer < Min-Duration-For-Quality-Increase";
      selectedIndex = currentSelectedIndex; // Keep with current index
    }

    // We are decreasing bitrate but have too much buffer
    if (selected.bitrate < current.bitrate && bufferedDurationUs >= cfg.maxDurationForQualityDecreaseUs) {
      switchDescription = "Unchanged because Buffer >= Max-Duration-For-Quality-Decrease";
      selectedIndex = currentSelectedIndex; // Keep with current index
    }

    // This fires only after the buffer checks above, once the new track is kept.
    PlayerController pc = configurationWrapper.playerController;
    if (pc != null && selectedIndex != currentSelectedIndex) {
      pc.getPlayerListeners().fireVideoQualityChanged(
          pc,
          selectedIndex);
    }
    logFormatChange(bufferedDurationUs);
  }

  /**
   * Returns how many queued chunks to keep. The whole queue is kept when less than
   * minDurationToRetainAfterDiscardUs of playout is buffered or the reason is manual. Otherwise
   * the queue is cut at the first chunk that starts at least that far ahead, is below 720 lines
   * and 1280 pixels wide, and is lower in both bitrate and height than the strategy's ideal track.
   */
  @Override
  public int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
    if (queue.isEmpty()) {
      return 0;
    }

    AbrConfiguration cfg = configurationWrapper.getAbrConfiguration();
    float playbackSpeed = configurationWrapper.getPlaybackSpeed();

    int queueSize = queue.size();

    MediaChunk chunk = queue.get(queueSize - 1);
    // Buffered time runs from the playhead to the end of the last queued chunk, converted to
    // playout time at the current speed: at speed 2, 20 s of media counts as 10 s.
    long bufferedDurationUs = Util.getPlayoutDurationForMediaDuration(chunk.endTimeUs - playbackPositionUs, playbackSpeed);
    // Make sure we always keep enough data around
    if (bufferedDurationUs < cfg.minDurationToRetainAfterDiscardUs) {
      return queueSize;
    }

    // This call also advances the strategy's own state, such as the iterating and flip counters or
    // the common ABR State, but its result is not stored in selectedIndex.
    int idealSelectedIndex = algorithm.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, SystemClock.elapsedRealtime());
    Format idealFormat = getFormat(idealSelectedIndex);

    // The reason tested here is the one left by the last updateSelectedTrack call; this method
    // does not change it.
    if(reason != C.SELECTION_REASON_MANUAL) {
      for (int i = 0; i < queueSize; i++) {
        chunk = queue.get(i);

        Format format = chunk.trackFormat;

        long durationBeforeThisChunkUs = Util.getPlayoutDurationForMediaDuration(chunk.startTimeUs - playbackPositionUs,
            playbackSpeed);
        // Example: with a 15 s retain minimum, the playhead at 0 and a 1080p ideal track, a
        // lower-bitrate 480p chunk starting at 20 s is discarded together with every chunk after
        // it, while the same chunk starting at 10 s is kept.
        if (durationBeforeThisChunkUs >= cfg.minDurationToRetainAfterDiscardUs
            && format.bitrate < idealFormat.bitrate
            && format.height != Format.NO_VALUE
            && format.height < 720
            && format.width != Format.NO_VALUE
            && format.width < 1280
            && format.height < idealFormat.height) {
          return i;
        }
      }
    }
    return queueSize;
  }

  /**
   * Returns true when this selection is manual and either there was no earlier manual format or
   * the selected format differs from it. Returns false when the format is unchanged or the
   * selection is not manual.
   */
  boolean resetTrackOnManualSelection(@Nullable Format lastSelectedFormat, int lastManualSelectionReason) {
    if (getSelectionReason() == C.SELECTION_REASON_MANUAL) {
      if (lastSelectedFormat != null && lastManualSelectionReason == C.SELECTION_REASON_MANUAL) {
        Format newFormat = getSelectedFormat();
        if (!Util.areEqual(lastSelectedFormat, newFormat)) {
          return true;
        } else {
          return false;
        }
      } else {
        return true;
      }
    } else {
      return false;
    }
  }

  /**
   * Scans in track order, so when several tracks match, the first one (the highest bitrate) is
   * chosen.
   */
  private int findManuallySelectedTrack(AbrConfiguration cfg) {
    if (cfg.manualSelection == null) {
      return -1;
    }

    for (int i = 0; i < length; i++) {
      Format format = getFormat(i);
      if (matches(cfg.manualSelection, format)) {
        return i;
      }
    }
    Log.w(TAG, "No format matches manual format selection: " + formatToString(cfg.manualSelection));
    return -1;
  }

  /**
   * Writes one line per decision: reason and its description, buffered time against the load
   * control's bounds, allocator usage, bitrate estimate, both hysteresis thresholds, selected
   * index over track count, and the selected format.
   */
  private void logFormatChange(long bufferedDurationUs) {
    AbrConfiguration cfg = configurationWrapper.getAbrConfiguration();

    BranovexLoadControl loadControl = configurationWrapper.getLoadControl();
    long bitrateEstimate = 0;
    if (configurationWrapper.playerController != null) {
      bitrateEstimate = configurationWrapper.playerController.getBitrateEstimate();
    }

    Log.i(TAG, String.format("Track selection [T: %s (%s)] [BT: %s] [BM: %s] [BE: %s] [SB: %s/%s] [I: %d/%d] [F: %s]",
        SdkConsts.selectionReasonToString(reason),
        switchDescription,
        bufferTimesToString(bufferedDurationUs, loadControl),
        loadControlToString(loadControl),
        bitrateToString(bitrateEstimate, cfg),
        StringUtils.stringForTime(cfg.minDurationForQualityIncreaseUs, TimeUnit.MICROSECONDS),
        StringUtils.stringForTime(cfg.maxDurationForQualityDecreaseUs, TimeUnit.MICROSECONDS),
        selectedIndex,
        tracks.length,
        formatToString(getSelectedFormat())
    ));
  }

  /**
   * All five fields must be equal; two null codecs strings count as equal under Util.areEqual.
   */
  static boolean matches(Format a, Format b) {
    return a.width == b.width
        && a.height == b.height
        && a.bitrate == b.bitrate
        && Util.areEqual(a.codecs, b.codecs)
        && a.frameRate == b.frameRate
        ;
  }

  /**
   * Builds one ConfigurationWrapper per factory and shares it with every selection the factory
   * creates.
   */
  public static final class Factory implements TrackSelection.Factory {
    @NonNull
    private final VideoTrackSelection.ConfigurationWrapper configurationWrapper;

    /**
     * Without a player controller, every selection uses default load control, ABR and buffer
     * configurations and a playback speed of 1.
     */
    Factory() {
      this(null, null, null, null, null);
    }

    Factory(@Nullable PlayerController playerController,
            @Nullable Renderer exoRenderer,
            @Nullable BandwidthSampleSource approximatedBandwidthSampleSource,
            @Nullable Handler eventHandler,
            @Nullable BranovexBandwidthMeter.EventListener eventListener) {
      configurationWrapper = new VideoTrackSelection.ConfigurationWrapper(playerController, exoRenderer, approximatedBandwidthSampleSource, eventHandler, eventListener);
    }

    @Override
    public TrackSelection createTrackSelection(TrackGroup trackGroup, int... tracks) {

      return new VideoTrackSelection(trackGroup, tracks, configurationWrapper);
    }

  }

  @NonNull
  private static String bufferTimesToString(long bufferedDurationUs, @Nullable BranovexLoadControl loadControl) {

    if (loadControl != null) {
      return String.format("C:%s|Min:%s|Max:%s",
          StringUtils.stringForTime(bufferedDurationUs, TimeUnit.MICROSECONDS),
          StringUtils.stringForTime(loadControl.getMinBufferUs(), TimeUnit.MICROSECONDS),
          StringUtils.stringForTime(loadControl.getMaxBufferUs(), TimeUnit.MICROSECONDS));
    } else {
      return String.format("C:%s",
          StringUtils.stringForTime(bufferedDurationUs, TimeUnit.MICROSECONDS));
    }
  }

  /**
   * Usage is allocated bytes as a percentage of the target buffer size: 6 MB allocated against a
   * 12 MB target prints 50.00%. Without a load control or allocator, the field is empty.
   */
  @NonNull
  private static String loadControlToString(BranovexLoadControl loadControl) {
    if (loadControl != null && loadControl.getAllocator() != null) {

      int threshold = loadControl.getTargetBufferSize();
      double usage = ((double) loadControl.getAllocator().getTotalBytesAllocated()) / threshold * 100d;

      return String.format("%.2f%% C:%s|T:%s", usage,
          StringUtils.stringForComputerSize(loadControl.getAllocator().getTotalBytesAllocated()),
          StringUtils.stringForComputerSize(threshold));
    } else {
      return "";
    }

  }

  private static String formatToString(Format format) {
    if (format == null) {
      return "Format{null}";
    }
    return String.format("%dx%d @ %s %s %.2f fps", format.width, format.height, StringUtils.stringForBitrate(format.bitrate), format.codecs, format.frameRate);
  }

  /**
   * A negative estimate is shown as the configured maximum initial bitrate. Otherwise the estimate
   * is shown with the share used for selection: 4 Mbit/s at fraction 0.75 shows an effective 3
   * Mbit/s.
   */
  private static String bitrateToString(long bitrateEstimate, AbrConfiguration cfg) {
    String lastBitrate;
    if (bitrateEstimate < 0) {
      lastBitrate = StringUtils.stringForBitrate(cfg.maxInitialBitrate) + " (Initial)";
    } else {
      lastBitrate = String.format("%s (Effective: %s Fraction: %.2f)", StringUtils.stringForBitrate(bitrateEstimate), StringUtils.stringForBitrate((long) (bitrateEstimate * cfg.bandwidthFraction)), cfg.bandwidthFraction);
    }
    return lastBitrate;
  }

  /**
   * Gives each selection one place to read settings. With a PlayerController, every getter
   * forwards to it, so changes on the controller are seen on the next call; without one, the fixed
   * defaults built in the constructor are returned.
   */
  private static class ConfigurationWrapper {

    @Nullable
    private final PlayerController playerController;
    @Nullable
    private final Renderer renderer;
    @Nullable
    private final BandwidthSampleSource bandwidthSampleSource;
    @Nullable
    private final Handler eventHandler;
    @Nullable
    private final BranovexBandwidthMeter.EventListener eventListener;

    @Nullable
    private final BranovexLoadControl loadControl;
    @Nullable
    private final AbrConfiguration abrConfiguration;
    @Nullable
    private final BufferConfiguration bufferConfiguration;

    private ConfigurationWrapper(@Nullable PlayerController playerController,
                                 @Nullable Renderer exoRenderer,
                                 @Nullable BandwidthSampleSource approximatedBandwidthSampleSource,
                                 @Nullable Handler eventHandler,
                                 @Nullable BranovexBandwidthMeter.EventListener eventListener) {
      this.playerController = playerController;
      this.renderer = exoRenderer;
      this.bandwidthSampleSource = approximatedBandwidthSampleSource;
      this.eventHandler = eventHandler;
      this.eventListener = eventListener;
      // Defaults are built only when there is no controller; with a controller, the local fields
      // stay null and the getters never read them.
      if (playerController == null) {
        loadControl = new BranovexLoadControl(new BufferConfiguration());
        abrConfiguration = new AbrConfiguration.Builder().get();
        bufferConfiguration = new BufferConfiguration.Builder().get();
      } else {
        loadControl = null;
        abrConfiguration = null;
        bufferConfiguration = null;
      }
    }

    BranovexLoadControl getLoadControl() {
      return playerController != null ?
          playerController.getLoadControl() : loadControl;
    }

    AbrConfiguration getAbrConfiguration() {
      return playerController != null ?
          playerController.getAbrConfiguration() : abrConfiguration;
    }

    BufferConfiguration getBufferConfiguration() {
      return playerController != null ?
          playerController.getBufferConfiguration() : bufferConfiguration;
    }

    float getPlaybackSpeed() {
      return playerController != null ?
          playerController.getSpeed() : 1f;
    }
  }

  /**
   * Strategy contract: updateSelectedTrack returns an index into the outer selection's tracks, and
   * reason and reasonDescription describe the decision for the log and for ExoPlayer.
   */
  private abstract class AbrAlgorithm {
    @NonNull
    VideoTrackSelection videoTrackSelection;

    AbrAlgorithm(@NonNull VideoTrackSelection videoTrackSelection) {

      this.videoTrackSelection = videoTrackSelection;
    }

    abstract int updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long nowMs);

    abstract  boolean abortDownload(long bytes, long downloadedBytes, long elapsedMs);

    abstract int reason();

    abstract String reasonDescription();
  }

  /**
   * Ignores network and buffer and moves one index toward higher quality on each call, wrapping
   * from 0 back to the lowest track; with three tracks it yields 2, 1, 0, 2, 1, 0.
   */
  private class IteratingAdaptation extends AbrAlgorithm {

    int last = -1;

    IteratingAdaptation(@NonNull VideoTrackSelection videoTrackSelection) {
      super(videoTrackSelection);

    }

    @Override
    public int updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long nowMs) {
      last--;
      if (last < 0) {
        last = videoTrackSelection.tracks.length - 1;
      }

      return last;
    }

    @Override
    public boolean abortDownload(long bytes, long downloadedBytes, long elapsedMs) {
      return false;
    }

    @Override
    public int reason() {
      return C.SELECTION_REASON_ADAPTIVE;
    }

    @Override
    public String reasonDescription() {
      return "Iterating";
    }
  }

  /**
   * Alternates between the lowest and highest tracks on each call: length - 1 first, then 0, then
   * length - 1 again.
   */
  private class FlipAdaptation extends AbrAlgorithm {

    int last = -1;

    FlipAdaptation(@NonNull VideoTrackSelection videoTrackSelection) {
      super(videoTrackSelection);

    }

    @Override
    public int updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long nowMs) {
      last = last == -1 || last == 0 ?
          videoTrackSelection.tracks.length - 1 : 0;

      return last;
    }

    @Override
    public boolean abortDownload(long bytes, long downloadedBytes, long elapsedMs) {
      return false;
    }

    @Override
    public int reason() {
      return C.SELECTION_REASON_ADAPTIVE;
    }

    @Override
    public String reasonDescription() {
      return "Flip";
    }

  }

  /**
   * Picks the highest-bitrate track whose bitrate, scaled by playback speed, fits within the
   * measured bandwidth times bandwidthFraction, and uses maxInitialBitrate before any measurement.
   * It also forwards bandwidth samples to the factory's event listener on the event handler.
   */
  private class NetworkBasedAdaptation extends AbrAlgorithm  implements BandwidthMeter.EventListener {

    @NonNull
    private final BandwidthMeter bandwidthMeter;

    private String switchDescription = "ABR";
    private int reason = C.SELECTION_REASON_ADAPTIVE;

    NetworkBasedAdaptation(@NonNull VideoTrackSelection videoTrackSelection) {
      super(videoTrackSelection);
      // With an external sample source, its samples feed a SimpleBandwidthMeter. Otherwise an
      // ExoPlayer DefaultBandwidthMeter is built, and it is added to the player's listeners when a
      // controller exists.
      if (configurationWrapper.bandwidthSampleSource != null) {
        final SimpleBandwidthMeter bandwidthMeter = new SimpleBandwidthMeter(configurationWrapper.eventHandler, this);
        configurationWrapper.bandwidthSampleSource.setEventListener(bandwidthMeter);
        this.bandwidthMeter = bandwidthMeter;
      } else {
        DefaultBandwidthMeter.Builder bandwidthMeterBuilder = new DefaultBandwidthMeter.Builder();
        // The meter reports to this object only when both the handler and the listener exist,
        // since onBandwidthSample would have nowhere to forward otherwise.
        if (configurationWrapper.eventHandler != null && configurationWrapper.eventListener != null) {
          bandwidthMeterBuilder.setEventListener(configurationWrapper.eventHandler, this);
        }
        DefaultBandwidthMeter defaultBandwidthMeter = bandwidthMeterBuilder.build();
        if (configurationWrapper.playerController != null) {
          configurationWrapper.playerController.getPlayerListeners().addListener(defaultBandwidthMeter);
        }
        this.bandwidthMeter = defaultBandwidthMeter;
      }
    }

    @Override
    public int updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long nowMs) {
      AbrConfiguration cfg = configurationWrapper.getAbrConfiguration();

      long bitrateEstimate = bandwidthMeter.getBitrateEstimate();
      long effectiveBitrate;
      // 1000000 is the bandwidth meter's initial estimate, i.e. no sample has been measured yet
      if (bitrateEstimate == 1000000L) {
        effectiveBitrate = cfg.maxInitialBitrate;
      } else {
        // Example: an estimate of 4,000,000 bit/s at fraction 0.75 gives an effective 3,000,000
        // bit/s.
        effectiveBitrate = (long) (bitrateEstimate * cfg.bandwidthFraction);
      }
      reason = C.SELECTION_REASON_ADAPTIVE;
      // -1000 picks the lowest track and -2000 the highest. An index of 0 or more below the track
      // count is used as given. Any other value falls through to ABR.
      if (bitrateEstimate == 1000000L) {
        reason = C.SELECTION_REASON_INITIAL;
        if (cfg.initialTrackSelection == SdkConsts.VIDEO_QUALITY_LOWEST) {
          switchDescription = "Manual initial Lowest Quality";

          return videoTrackSelection.tracks.length - 1;
        } else if (cfg.initialTrackSelection == SdkConsts.VIDEO_QUALITY_HIGHEST) {
          switchDescription = "Manual initial Highest Quality";
          return 0;
        } else if (cfg.initialTrackSelection >= 0 && cfg.initialTrackSelection < videoTrackSelection.length) {
          switchDescription = "Manual initial Index " + cfg.initialTrackSelection;
          return cfg.initialTrackSelection;
        }
      }

      // Reached once a sample has been measured, or before that when initialTrackSelection names
      // no valid choice.
      switchDescription = "ABR";

      int lowestBitrateNonBlacklistedIndex = 0;
      float playbackSpeed = configurationWrapper.getPlaybackSpeed();

      // Tracks run from highest to lowest bitrate, so the first one that fits is the best
      // affordable. If none fits, the last non-blacklisted index is returned, which is the lowest
      // allowed bitrate, or 0 if every track is blacklisted. Example: at an effective 2,250,000
      // bit/s with tracks of 4, 2 and 1 Mbit/s, speed 1 gives index 1, while speed 1.5 gives index
      // 2 because 2 Mbit/s scales to 3 Mbit/s.
      for (int i = 0; i < videoTrackSelection.length; i++) {
        if (nowMs == Long.MIN_VALUE || !videoTrackSelection.isBlacklisted(i, nowMs)) {
          Format format = videoTrackSelection.getFormat(i);
          if (Math.round(format.bitrate * playbackSpeed) <= effectiveBitrate) {
            return i;
          } else {
            lowestBitrateNonBlacklistedIndex = i;
          }
        }
      }
      return lowestBitrateNonBlacklistedIndex;
    }

    @Override
    public boolean abortDownload(long bytes, long downloadedBytes, long elapsedMs) {
      return false;
    }

    @Override
    public int reason() {
      return reason;
    }

    @Override
    public String reasonDescription() {
      return switchDescription;
    }

    /**
     * Each sample is re-posted to the configured listener on the handler's thread rather than
     * delivered on the meter's calling thread.
     */
    @Override
    public void onBandwidthSample(final int elapsedMs, final long bytes, final long bitrate) {
      if (configurationWrapper.eventHandler != null && configurationWrapper.eventListener != null) {
        configurationWrapper.eventHandler.post(new Runnable() {
          @Override
          public void run() {
            configurationWrapper.eventListener.onBandwidthSample(elapsedMs, bytes, bytes, bitrate);
          }
        });
      }
    }
  }

  /**
   * Delegates the decision to the CommonAbr "NBA" algorithm. That algorithm works on a State
   * object holding the format list, buffer levels, seek status, chunk length and counters, which
   * this class refreshes before every evaluation. Its indices run from lowest to highest bitrate,
   * the reverse of ExoPlayer's order, so every index that crosses between the two is flipped.
   */
  private class NetworkCommonAdaptation extends AbrAlgorithm {

    private String switchDescription = "ABR";
    private int reason = C.SELECTION_REASON_ADAPTIVE;

    @NonNull
    private final BranovexBandwidthMeter bandwidthMeter;
    /**
     * Set by a seek and cleared as soon as the player reports any state other than Buffering, so
     * it spans the rebuffering that follows a seek.
     */
    private boolean isSeeking;
    /**
     * Seek range end and chunk length are updated from player callbacks and copied into State
     * inside updateSelectedTrack.
     */
    private long seekRangeEndMs;
    private long chunkLengthMs;
    /**
     * Equal to maxInitialBitrate; the meter starts at this value, so an unchanged estimate is
     * treated as an initial decision.
     */
    private long defaultBitrateEstimate;

    @NonNull
    private State state = new State();

    @Nullable
    private CommonAbr commonAbr;

    NetworkCommonAdaptation(@NonNull VideoTrackSelection videoTrackSelection) {
      super(videoTrackSelection);
      // For NBA: index=0 most right ..., so we have to flip our index ourselves for ExoPlayer
      for(int index=videoTrackSelection.length -1;index >= 0;index--) {
        state.addFormat(toCommonAbrFormat(videoTrackSelection.getFormat(index)));
      }
      this.defaultBitrateEstimate = configurationWrapper.getAbrConfiguration().maxInitialBitrate;
      this.bandwidthMeter = new BranovexBandwidthMeter.Builder()
          .setDefaultBitrateEstimate(defaultBitrateEstimate)
          .setEstimateFraction(configurationWrapper.getAbrConfiguration().bandwidthFraction)
          .setEventListener(configurationWrapper.eventListener)
          .build();

      // Samples come from the external source when present, otherwise from the player's listeners;
      // the two are never both registered.
      if (configurationWrapper.bandwidthSampleSource != null) {
        configurationWrapper.bandwidthSampleSource.setEventListener(bandwidthMeter);

      } else if (configurationWrapper.playerController != null) {
        configurationWrapper.playerController.getPlayerListeners().addListener(bandwidthMeter);
      }
      if (configurationWrapper.playerController != null) {
        configurationWrapper.playerController.addPlayerListener(new AbstractPlayerListener() {
          @Override
          public void onSeekTo(long newPosition) {
            isSeeking = true;
          }

          @Override
          public void onStateChanged(@NonNull PlayerController.State state) {
            isSeeking = isSeeking & state == PlayerController.State.Buffering;
          }

          @Override
          public void onSeekRangeChanged(long startMs, long endMs) {
            seekRangeEndMs = endMs;
          }
        });

        // Also track chunk durations
        configurationWrapper.playerController.addStreamingEventListener(new AbstractStreamingEventListener() {
          @Override
          public void onLoadStarted(@NonNull DataSpec dataSpec, int type, int trackId, int trigger, @Nullable Format format, long mediaStartTimeMs, long mediaEndTimeMs, int currentAttempt, int maxAttempts) {
            chunkLengthMs = mediaEndTimeMs - mediaStartTimeMs;
          }
        });
      }

      // The common algorithm receives the two hysteresis thresholds in milliseconds. If creation
      // fails, commonAbr is left null, which makes updateSelectedTrack return 0 and abortDownload
      // never recommend an abort.
      commonAbr = new CommonAbr();
      Configuration abrConfiguration = new Configuration();
      abrConfiguration.put("minDurationQualityIncreaseMs",
          String.valueOf(TimeUtils.us2ms(configurationWrapper.getAbrConfiguration().minDurationForQualityIncreaseUs)));
      abrConfiguration.put("maxDurationQualityDecreaseMs",
          String.valueOf(TimeUtils.us2ms(configurationWrapper.getAbrConfiguration().maxDurationForQualityDecreaseUs)));
      if(!commonAbr.create("NBA", abrConfiguration)) {
        Log.e(TAG, "Can't create common NBA algorithm, the ABR will not work");
        commonAbr = null;
      }
    }

    @Override
    public int updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long nowMs) {
      if(commonAbr == null) {
        // ABR is not working
        return 0;
      }

      // Unlike in NetworkBasedAdaptation, these checks run on every call, not only before the
      // first sample, so a configured initial selection holds the track for as long as it is set
      // and reports a manual reason.
      if (configurationWrapper.getAbrConfiguration().initialTrackSelection == SdkConsts.VIDEO_QUALITY_LOWEST) {
        reason = C.SELECTION_REASON_MANUAL;
        switchDescription = "Manual initial Lowest Quality";

        return videoTrackSelection.tracks.length - 1;
      }
      else if(configurationWrapper.getAbrConfiguration().initialTrackSelection == SdkConsts.VIDEO_QUALITY_HIGHEST){
        reason = C.SELECTION_REASON_MANUAL;
        switchDescription = "Manual initial Highest Quality";
        return 0;
      }
      else if(configurationWrapper.getAbrConfiguration().initialTrackSelection >= 0
          && configurationWrapper.getAbrConfiguration().initialTrackSelection < videoTrackSelection.length) {
        reason = C.SELECTION_REASON_MANUAL;
        switchDescription = "Manual initial Index " + configurationWrapper.getAbrConfiguration().initialTrackSelection;
        return configurationWrapper.getAbrConfiguration().initialTrackSelection;
      }
      switchDescription = "ABR";


      // BranovexBandwidthMeter sets the default bit rate estimate initially
      if(bandwidthMeter.getBitrateEstimate() == defaultBitrateEstimate) {
        reason = C.SELECTION_REASON_INITIAL;
      }
      else {
        reason = C.SELECTION_REASON_ADAPTIVE;
      }

      // The lock stops this update from interleaving with abortDownload, which runs from bandwidth
      // sample callbacks and reads and writes the same State.
      synchronized (this) {
        state.setIsSeeking(isSeeking);
        state.setPlaybackSpeed(configurationWrapper.getPlaybackSpeed());
        state.setMaxBufferSizeMs(configurationWrapper.getBufferConfiguration().highMediaTimeMs);
        state.setSeekRangeEndMs(seekRangeEndMs);
        state.setSafeBufferSizeMs(TimeUtils.us2ms(configurationWrapper.getAbrConfiguration().safeBufferSizeUs));
        state.setChunkLengthMs(chunkLengthMs);
        state.setDownloadTimeFactor(configurationWrapper.getAbrConfiguration().downloadTimeFactor);
        state.setNowMs(nowMs);
        state.setPlayheadMs(TimeUtils.us2ms(playbackPositionUs));

        // The current buffer level is copied to the last level before being overwritten, so State
        // holds both the previous and the new value.
        state.setLastBufferSizeMs(state.getCurrentBufferSizeMs());
        state.setCurrentBufferSizeMs(TimeUtils.us2ms(bufferedDurationUs));
        state.setLastSegmentDownloadMs(bandwidthMeter.getLastSegmentDownloadMs());
        long nba = commonAbr.evaluate(state, bandwidthMeter);

        if (nba != state.getCurrentBitrateIdx()) {
          Log.d(TAG, "Evaluated track index " + fromCommonAbrIndex(nba) + ", reason " +
              state.getTriggerReason());
        }


        // Update stats
        state.setEvaluationCounter(state.getEvaluationCounter() + 1);
        if (nba != state.getCurrentBitrateIdx()) {
          state.setQualitySwitchCount(state.getQualitySwitchCount() + 1);
        }

        // State keeps the common index rather than the flipped one, so later comparisons with
        // getCurrentBitrateIdx stay in the common index order.
        state.setPreviousBitrateIdx(state.getCurrentBitrateIdx());
        state.setCurrentBitrateIdx((int) nba);

        // We return the actual index back to the player
        // Need to flip the index again
        return fromCommonAbrIndex(nba);
      }
    }

    @Override
    public boolean abortDownload(long bytes, long downloadedBytes, long elapsedMs) {
      synchronized (this) {
        long nba;
        // Without the common algorithm, the current index is reused, so no abort is recommended.
        if (commonAbr != null) {
          nba = commonAbr.abortDownload(state, bandwidthMeter, bytes, downloadedBytes, elapsedMs);
        } else {
          nba = state.getCurrentBitrateIdx();
        }

        boolean recommendsAbort = false;
        // An abort is recommended whenever the algorithm moves away from the current index; the
        // new index is stored at once, so the next evaluation starts from it.
        if (nba != state.getCurrentBitrateIdx()) {
          Log.d(TAG, "Abort download with trigger " + state.getTriggerReason());
          recommendsAbort = true;
          state.setPreviousBitrateIdx(state.getCurrentBitrateIdx());
          state.setCurrentBitrateIdx((int) nba);
        }

        return recommendsAbort;
      }
    }

    @Override
    public int reason() {
      return reason;
    }

    @Override
    public String reasonDescription() {
      return switchDescription;
    }

    @NonNull
    private com.branovex.abr.gen.Format toCommonAbrFormat(@NonNull Format format) {
      com.branovex.abr.gen.Format commonAbrFormat = new com.branovex.abr.gen.Format();
      commonAbrFormat.setBitrate(format.bitrate);
      commonAbrFormat.setHeight(format.height);
      commonAbrFormat.setWidth(format.width);
      return commonAbrFormat;
    }

    /**
     * Maps between the two index orders and is its own inverse: with four tracks, common index 0
     * becomes ExoPlayer index 3, and common index 3 becomes 0.
     */
    private int fromCommonAbrIndex(long commonAbrIdx) {
      return videoTrackSelection.length - 1 - (int) commonAbrIdx;
    }

  }
}
