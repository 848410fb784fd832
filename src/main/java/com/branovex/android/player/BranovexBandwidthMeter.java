package com.branovex.android.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.abr.gen.Configuration;
import com.branovex.abr.gen.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Clock;

import java.util.HashMap;

/**
 * Bandwidth meter implementation that uses branoVex' own ABR algorithm to estimate bandwidth.
 */
public final class BranovexBandwidthMeter extends DefaultBandwidthMeter implements BandwidthMeter,
        BandwidthSampleSource.EventListener, TransferListener<Object> {

  /**
   * A sample is pushed once either 1 s has passed since the last report for a source or at least
   * 512 KiB are pending for it, whichever comes first.
   */
  private static final int DEFAULT_THRESHOLD_TIME_MS = 1_000; // 1 s
  private static final int DEFAULT_THRESHOLD_BYTES = 512 * 1024; // 512 KiB

  public final static class Builder {

    private static final int DEFAULT_PERCENTILE_WEIGHT = 2000;
    private static final float DEFAULT_PERCENTILE = 0.5f;
    private static final float DEFAULT_ALPHA = 0.4f;
    private static final long DEFAULT_MIN_SAMPLED_BYTES = 256 * 1024; // 256 kB
    private static final long DEFAULT_BITRATE_ESTIMATE = 500_000; // 500 kbps
    private static final float DEFAULT_ESTIMATE_FRACTION = 1f;

    @Nullable
    private BranovexBandwidthMeter.EventListener eventListener;

    private int bytesThreshold = DEFAULT_THRESHOLD_BYTES;
    private int timeThresholdMs = DEFAULT_THRESHOLD_TIME_MS;
    private int percentileWeight = DEFAULT_PERCENTILE_WEIGHT;
    private float percentile = DEFAULT_PERCENTILE;
    private float alpha = DEFAULT_ALPHA;
    private long minSampledBytes = DEFAULT_MIN_SAMPLED_BYTES;
    private long defaultBitrateEstimate = DEFAULT_BITRATE_ESTIMATE;
    private float estimateFraction = DEFAULT_ESTIMATE_FRACTION;

    /**
     * @param bytesThreshold Amount of data read after which a new bitrate bandwidth sample is
     * calculated, in bytes. Must be a positive integer.
     * Default value is 512KiB.
     */
    public Builder setBytesThreshold(int bytesThreshold) {
      this.bytesThreshold = bytesThreshold;
      return this;
    }

    /**
     * @param timeThresholdMs Amount of time elapsed after which a new bitrate bandwidth sample is
     * calculated, in milliseconds. Must be a positive integer.
     * Default value is 1000ms.
     */
    public Builder setTimeThresholdMs(int timeThresholdMs) {
      this.timeThresholdMs = timeThresholdMs;
      return this;
    }

    /**
     * @param weight Weight used to calculate the percentile, it must be a positive integer.
     * Default value is 2000.
     */
    public Builder setPercentileWeight(int weight) {
      this.percentileWeight = weight;
      return this;
    }

    /**
     * @param percentile Target percentile, it must be a float between 0 and 1.
     * Default value is 0.5f.
     */
    public Builder setPercentile(float percentile) {
      this.percentile = percentile;
      return this;
    }

    /**
     * @param alpha Alpha value, it must be a float between 0 and 1.
     * Default value is 0.4f.
     */
    public Builder setAlpha(float alpha) {
      this.alpha = alpha;
      return this;
    }

    /**
     * Sets the minimum size of the bytes that must be downloaded, before the bitrate estimation is
     * calculated. This is useful to exclude the slow start speed from being recorded.
     *
     * Default value is {@value #DEFAULT_MIN_SAMPLED_BYTES}
     *
     * @param bytes the minimum size of the bytes sample.
     */
    public Builder setMinSampledBytes(long bytes) {
      this.minSampledBytes = bytes;
      return this;
    }

    /**
     * Sets the default bitrate estimate used when there are no samples available.
     *
     * Default value is {@value #DEFAULT_BITRATE_ESTIMATE}, i.e. 500 kbps.
     *
     * @param bps the default bitrate estimate in bits per second.
     */
    public Builder setDefaultBitrateEstimate(long bps) {
      this.defaultBitrateEstimate = bps;
      return this;
    }

    /**
     * Sets the fraction of network speed that can be used.
     * This is needed, because we can not measure the speed of OS/Stack overhead and making
     * slightly slower ensures you won't be limiting yourself when doing bandwith estimation.
     *
     * Default value is {@value #DEFAULT_ESTIMATE_FRACTION}.
     *
     * @param fraction the fraction in the range (0, 1]
     */
    public Builder setEstimateFraction(float fraction) {
      this.estimateFraction = fraction;
      return this;
    }

    /**
     * @param eventListener A {@link EventListener} to be notified of bandwidth sample updates.
     */
    public Builder setEventListener(@Nullable BranovexBandwidthMeter.EventListener eventListener) {
      this.eventListener = eventListener;
      return this;
    }

    /**
     * Only the estimator settings go into the Configuration, each written as a string under its
     * field name. The two thresholds and the listener go to the constructor instead. No value is
     * range-checked here.
     */
    public BranovexBandwidthMeter build() {
      Configuration configuration = new Configuration();
      configuration.put("percentileWeight", String.valueOf(percentileWeight));
      configuration.put("percentile", String.valueOf(percentile));
      configuration.put("alpha", String.valueOf(alpha));
      configuration.put("minSampledBytes", String.valueOf(minSampledBytes));
      configuration.put("defaultBitrateEstimate", String.valueOf(defaultBitrateEstimate));
      configuration.put("estimateFraction", String.valueOf(estimateFraction));
      return new BranovexBandwidthMeter(configuration, bytesThreshold, timeThresholdMs,
              eventListener);
    }

  }

  /**
   * A listener of {@link BranovexBandwidthMeter} events.
   */
  public interface EventListener {

    /**
     * Called when the bandwidth sample is updated.
     *
     * @param timeMs The time spent downloading this data, in milliseconds.
     * @param totalBytes The total amount of data of the transfer, in bytes.
     * @param downloadedBytes The total byters downloaded since the last call to this method
     * @param bitrateEstimate The bandwidth sample, in bits per second.
     */
    void onBandwidthSample(int timeMs, long totalBytes, long downloadedBytes,
                    long bitrateEstimate);

  }

  @Nullable private final BranovexBandwidthMeter.EventListener eventListener;

  private final int timeThresholdMs;
  private final int bytesThreshold;

  /**
   * Per-source accounting. pendingBytes counts bytes read since the last pushed sample,
   * lastReportedTimeMs is when that sample was pushed, and startTimeMs is when the transfer
   * started, which feeds lastSegmentDownloadMs.
   */
  private class TransferData {

    long lastReportedTimeMs;
    long totalBytes;
    int pendingBytes;
    long startTimeMs;

  }

  @NonNull private final Clock clock;

  /**
   * An entry lives from onTransferStart until onTransferEnd. Bytes reported for a source without
   * an entry are dropped.
   */
  @NonNull
  private HashMap<Object, TransferData> transferDataMap = new HashMap<>();
  private long lastSegmentDownloadMs;


  /**
   * Returns the duration of the last download that was performed. Some implementation details:
   * <ul>
   *   <li>The last segment must be fully downloaded or the value is invalid
   *   <li>TCP Slow staart is included when downloading, i.e. no estimation is done but real
   *   measurement
   * </ul>
   *
   * @return milliseconds of the last download
   */
  public long getLastSegmentDownloadMs() {
    // This is 0 until a transfer ends with bytes still pending. A transfer that ends with nothing
    // pending leaves the previous value in place.
    return lastSegmentDownloadMs;
  }

  private BranovexBandwidthMeter(@NonNull Configuration configuration, int bytesThreshold, int timeThresholdMs,
                         @Nullable BranovexBandwidthMeter.EventListener eventListener) {
    super(configuration);
    this.bytesThreshold = bytesThreshold;
    this.timeThresholdMs = timeThresholdMs;
    this.clock = Clock.DEFAULT;
    this.eventListener = eventListener;
  }

  // BandwidthMeter implementation

  @Override
  public synchronized long getBitrateEstimate() {
    // The value comes from the estimator in the superclass, which starts from
    // defaultBitrateEstimate.
    return getEstimateBps();
  }

  // BandwidthSampleSource.EventListener implementation

  @Override
  public void onBandwidthSample(int elapsedTimeMs, long bytes, boolean isLast, long averageBitrate) {
    // External samples are pushed as they arrive, and the byte count goes to the listener as both
    // the total and the downloaded amount.
    push(bytes, elapsedTimeMs, isLast);
    notifyEventListeners(elapsedTimeMs, bytes, bytes);
  }

  // TransferListener implementation

  @Override
  public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
    // A second start for the same source reuses its entry and discards any bytes still pending
    // from the earlier transfer.
    TransferData currentData = transferDataMap.get(source);
    // Start a new transfer data object
    if (currentData == null) {
     currentData = new TransferData();
      transferDataMap.put(source, currentData);
    }
    // Reset the transfer data to the current time
    final long currentTimeMs = clock.elapsedRealtime();
    currentData.lastReportedTimeMs = currentTimeMs;
    currentData.startTimeMs = currentTimeMs;
    // Taken straight from the DataSpec, so this is C.LENGTH_UNSET (-1) when the length is not
    // known.
    currentData.totalBytes = dataSpec.length;
    currentData.pendingBytes = 0;
  }

  @Override
  public synchronized void onBytesTransferred(Object source, int bytes) {
    TransferData currentData = transferDataMap.get(source);
    if (currentData == null) {
      // We haven't started this
      return;
    }

    long currentTimeMs = clock.elapsedRealtime();
    long timeSinceLastReport = currentTimeMs - currentData.lastReportedTimeMs;
    // The current chunk counts toward the byte threshold before the check. With the defaults, 300
    // KiB pending plus a 250 KiB chunk after 400 ms gives 550 KiB, which is at least 512 KiB, so a
    // 550 KiB sample over 400 ms is pushed.
    if (timeSinceLastReport >= timeThresholdMs ||
            (currentData.pendingBytes + bytes) >= bytesThreshold) {
      currentData.pendingBytes += bytes;
      push(currentData.pendingBytes, timeSinceLastReport, true);
      // The listener gets the time since the last report, the declared transfer length, and only
      // the bytes in this sample.
      notifyEventListeners(timeSinceLastReport, currentData.totalBytes, currentData.pendingBytes);
      // Both markers are reset only after the push, so the next interval starts where this one
      // ended.
      currentData.lastReportedTimeMs = currentTimeMs;
      currentData.pendingBytes = 0;
    } else {
      currentData.pendingBytes += bytes;
    }
  }

  @Override
  public synchronized void onTransferEnd(Object source) {
    TransferData currentData = transferDataMap.get(source);

    if (currentData == null) {
      // We haven't started this transfer
      return;
    }

    // The remainder is flushed only if something is pending. The entry is removed either way, so
    // later bytes from this source are ignored until it starts again.
    if (currentData.pendingBytes != 0) {
      long currentTimeMs = clock.elapsedRealtime();
      long timeSinceLastReport = currentTimeMs - currentData.lastReportedTimeMs;
      this.lastSegmentDownloadMs = currentTimeMs - currentData.startTimeMs;
      push(currentData.pendingBytes, timeSinceLastReport, false);
      notifyEventListeners(timeSinceLastReport, currentData.totalBytes, currentData.pendingBytes);
    }
    transferDataMap.remove(source);
  }

  /**
   * The elapsed time is narrowed to int. The second argument reaches the listener as its
   * totalBytes.
   */
  private void notifyEventListeners(long elapsedWarmupMs, long warmupBytes, long downloadedBytes) {
    if (eventListener != null) {
      eventListener.onBandwidthSample((int) elapsedWarmupMs, warmupBytes, downloadedBytes,
              getEstimateBps());
    }
  }

}
