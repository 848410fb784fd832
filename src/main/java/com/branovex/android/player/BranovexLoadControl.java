/*
 * Decides when the player may start playback and whether it should keep loading media, using time
 * watermarks and a byte target taken from a BufferConfiguration. The player calls onPrepared,
 * onStopped and onReleased to reset state, onTracksSelected to apply the byte target to the
 * allocator, and then repeatedly asks shouldStartPlayback and shouldContinueLoading.
 * shouldContinueLoading keeps its previous decision in isBuffering, so between the watermarks the
 * control keeps filling or keeps draining instead of flipping on every call. Each change of
 * decision also adds or removes playback priority on the task manager, is logged, and is posted to
 * the optional listener through the handler.
 */
package com.branovex.android.player;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.utils.Log;
import com.branovex.utils.StringUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

import java.util.concurrent.TimeUnit;

/**
 * Load control similar to DefaultLoadControl, driven by a {@link BufferConfiguration}.
 */
class BranovexLoadControl implements LoadControl {

  public interface EventListener {
    void onLoadingChanged(boolean isLoading, boolean bufferTimeIsLow, float percentageFull);
  }

  private static final String TAG = "LoadControl";

  /**
   * Buffer time states returned by getBufferTimeState; the high watermark is maxBufferUs and the
   * low watermark is minBufferUs.
   */
  private static final int ABOVE_HIGH_WATERMARK = 0;

  private static final int BETWEEN_WATERMARKS = 1;
  private static final int BELOW_LOW_WATERMARK = 2;

  @NonNull
  private final DefaultAllocator allocator;
  @NonNull
  private final BufferConfiguration bufferConfiguration;
  @Nullable
  private final Handler eventHandler;
  @Nullable
  private final EventListener eventListener;

  /**
   * Converted from the configuration's milliseconds to microseconds, the unit the player passes
   * in; for example lowMediaTimeMs 15000 becomes 15,000,000.
   */
  private final long minBufferUs;
  private final long maxBufferUs;
  private final long bufferForPlaybackUs;
  private final long bufferForPlaybackAfterRebufferUs;
  private final boolean prioritizeTimeOverSizeThresholds;

  private final boolean drainWhileCharging;
  private final long backBufferDuration;

  private final int targetBufferSize;
  @NonNull
  private final PriorityTaskManager priorityTaskManager;

  /**
   * Decision of the last shouldContinueLoading call, read again on the next call; it also shows
   * whether PRIORITY_PLAYBACK is currently added, so reset removes it only when it is.
   */
  private boolean isBuffering;

  BranovexLoadControl(@NonNull BufferConfiguration bufferConfiguration) {
    this(bufferConfiguration, null, null);
  }

  BranovexLoadControl(@NonNull BufferConfiguration bufferConfiguration, @Nullable Handler eventHandler,
                      @Nullable EventListener eventListener) {
    // The allocator hands out blocks of bufferSegmentSize bytes, and the true argument makes it
    // trim freed memory when reset.
    allocator = new DefaultAllocator(true, bufferConfiguration.bufferSegmentSize);
    this.bufferConfiguration = bufferConfiguration;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    priorityTaskManager = new PriorityTaskManager();
    targetBufferSize = bufferConfiguration.bufferSizeBytes;
    this.minBufferUs = bufferConfiguration.lowMediaTimeMs * 1000L;
    this.maxBufferUs = bufferConfiguration.highMediaTimeMs * 1000L;
    this.bufferForPlaybackUs = bufferConfiguration.minPlaybackStartMs * 1000L;
    this.bufferForPlaybackAfterRebufferUs = bufferConfiguration.minRebufferStartMs * 1000L;
    this.prioritizeTimeOverSizeThresholds = bufferConfiguration.prioritizeTimeOverSizeThresholds;
    this.drainWhileCharging = bufferConfiguration.drainWhileCharging;
    this.backBufferDuration = bufferConfiguration.backBufferDurationMs * 1000L;
  }

  @Override
  public void onPrepared() {
    reset(false);
  }

  @Override
  public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups,
                               TrackSelectionArray trackSelections) {
    // The same byte target is compared with getTotalBytesAllocated in shouldStartPlayback and
    // shouldContinueLoading.
    allocator.setTargetBufferSize(targetBufferSize);
  }

  @Override
  public void onStopped() {
    // Stopping and releasing free the allocator's memory, while onPrepared keeps it.
    reset(true);
  }

  @Override
  public void onReleased() {
    reset(true);
  }

  @Override
  public Allocator getAllocator() {
    return allocator;
  }

  int getTargetBufferSize() {
    return targetBufferSize;
  }

  public long getMinBufferUs() {
    return minBufferUs;
  }

  public long getMaxBufferUs() {
    return maxBufferUs;
  }

  @Override
  public long getBackBufferDurationUs() {
    return backBufferDuration;
  }

  @Override
  public boolean retainBackBufferFromKeyframe() {
    // The back buffer is kept from the exact back-buffer position, not from an earlier keyframe.
    return false;
  }

  @Override
  public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed,
                                     boolean rebuffering) {
    // After a rebuffer the separate rebuffer threshold applies; for example, with
    // minRebufferStartMs 5000, 3 s buffered and time prioritized, this returns false. A threshold
    // of zero or less starts playback at once.
    long minBufferDurationUs = rebuffering ? bufferForPlaybackAfterRebufferUs
        : bufferForPlaybackUs;
    return minBufferDurationUs <= 0 || bufferedDurationUs >= minBufferDurationUs
        || (!prioritizeTimeOverSizeThresholds && allocator.getTotalBytesAllocated()
        >= targetBufferSize);
  }

  @Override
  public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
    // Example with low 15 s and high 30 s, byte target not reached: at 10 s it fills, at 20 s
    // after filling it keeps filling, above 30 s it drains, and back at 20 s while draining it
    // keeps draining until it drops below 15 s.
    int bufferTimeState = getBufferTimeState(bufferedDurationUs);
    int targetBufferSize = this.targetBufferSize;
    boolean targetBufferSizeReached = allocator.getTotalBytesAllocated() >= targetBufferSize;
    boolean wasBuffering = isBuffering;

    // Setting the flag here feeds into the branches below, which read the previous isBuffering
    // value.
    if (bufferTimeState == BETWEEN_WATERMARKS && !drainWhileCharging && isCharging()) {
      // Keep filling the buffer while the device is charging unless draining is allowed
      isBuffering = true;
    }
    // In time mode the byte target can end a fill only between the watermarks; below the low
    // watermark loading always continues.
    if (prioritizeTimeOverSizeThresholds) {
      isBuffering = bufferTimeState == BELOW_LOW_WATERMARK
          || bufferTimeState == BETWEEN_WATERMARKS && isBuffering && !targetBufferSizeReached;
    } else {
      // In size mode the byte target stops loading even below the low watermark, but loading
      // always continues while buffered time is under the playback start threshold.
      isBuffering = !targetBufferSizeReached
          && (bufferTimeState == BELOW_LOW_WATERMARK || bufferTimeState == BETWEEN_WATERMARKS && isBuffering)
          || bufferedDurationUs < bufferForPlaybackUs;
    }
    // Adding and removing only on a change keeps the add and remove calls paired.
    if (isBuffering != wasBuffering) {
      if (isBuffering) {
        priorityTaskManager.add(C.PRIORITY_PLAYBACK);
      } else {
        priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
      }
    }
    if (isBuffering != wasBuffering) {
      Log.d(TAG, String.format("Loading state changed to '%s'. C:%s Low:%s High:%s",
          isBuffering ? "fill" : "drain",
          StringUtils.stringForTime(bufferedDurationUs, TimeUnit.MICROSECONDS),
          StringUtils.stringForTime(minBufferUs, TimeUnit.MICROSECONDS),
          StringUtils.stringForTime(maxBufferUs, TimeUnit.MICROSECONDS)));
      // The second argument tells the listener whether buffered time is below the low watermark.
      notifyLoadingChanged(isBuffering, bufferTimeState == BELOW_LOW_WATERMARK);
    }
    return isBuffering;
  }

  /**
   * Created on first use and reused for every later charging check.
   */
  private IntentFilter batteryChangedIntentFilter;

  private boolean isCharging() {
    if (batteryChangedIntentFilter == null) {
      batteryChangedIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }
    // Registering a null receiver returns the current sticky battery intent without registering
    // anything; when there is none, the device counts as not charging.
    Intent batteryStatus = PlayerSDK.getContext().registerReceiver(null, batteryChangedIntentFilter);
    if (batteryStatus != null) {
      int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
      return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
    return false;
  }

  private int getBufferTimeState(long bufferedDurationUs) {
    // A duration exactly equal to either watermark counts as between the watermarks.
    return bufferedDurationUs > maxBufferUs ? ABOVE_HIGH_WATERMARK
        : (bufferedDurationUs < minBufferUs ? BELOW_LOW_WATERMARK : BETWEEN_WATERMARKS);
  }

  private void reset(boolean resetAllocator) {
    if (isBuffering) {
      priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
    }
    isBuffering = false;
    if (resetAllocator) {
      allocator.reset();
    }
  }

  private void notifyLoadingChanged(final boolean loading, final boolean belowTimeMarks) {
    if (eventHandler != null && eventListener != null) {
      final int currentBufferSize = allocator.getTotalBytesAllocated();
      final float bufferLoad;
      // The zero check avoids dividing by zero; for example 3 MB allocated against a 6 MB target
      // gives 0.5, and the value can exceed 1.
      if (bufferConfiguration.bufferSizeBytes != 0) {
        bufferLoad = ((float) currentBufferSize) / bufferConfiguration.bufferSizeBytes;
      } else {
        bufferLoad = 0;
      }
      // The listener runs on the handler's thread with the values captured at this moment.
      eventHandler.post(new Runnable() {
        @Override
        public void run() {
          eventListener.onLoadingChanged(loading, belowTimeMarks, bufferLoad);
        }
      });
    }
  }

}
