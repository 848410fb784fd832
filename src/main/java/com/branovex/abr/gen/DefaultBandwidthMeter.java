package com.branovex.abr.gen;

/**
 * Default implementation of {@link BandwidthMeter}.
 */
public class DefaultBandwidthMeter extends BandwidthMeter {
  /**
   * The derived object's own address; the base class holds the upcast address, and each class
   * calls natives with its own pointer.
   */
  private transient long swigCPtr;

  protected DefaultBandwidthMeter(long cPtr, boolean cMemoryOwn) {
    // The base receives the upcast address with the same ownership flag, shared through the
    // inherited swigCMemOwn.
    super(abrJNI.DefaultBandwidthMeter_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DefaultBandwidthMeter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    // swigCMemOwn is cleared before super.delete() runs, so the base only zeroes its pointer and
    // the native meter is freed once, not twice.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        abrJNI.delete_DefaultBandwidthMeter(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public DefaultBandwidthMeter(Configuration configuration) {
    // Owns the new native meter; a null configuration is passed as address 0.
    this(abrJNI.new_DefaultBandwidthMeter(Configuration.getCPtr(configuration), configuration), true);
  }

  @Override
  public void push(long bytesUsed, long downloadTimeMs, boolean isPartial) {
    abrJNI.DefaultBandwidthMeter_push(swigCPtr, this, bytesUsed, downloadTimeMs, isPartial);
  }

  @Override
  public long getEstimateBps() {
    return abrJNI.DefaultBandwidthMeter_getEstimateBps(swigCPtr, this);
  }

  @Override
  public BitrateInfo getEstimateBitrateInfo() {
    return new BitrateInfo(abrJNI.DefaultBandwidthMeter_getEstimateBitrateInfo(swigCPtr, this), true);
  }

  @Override
  public long getSampleAverage() {
    return abrJNI.DefaultBandwidthMeter_getSampleAverage(swigCPtr, this);
  }

  @Override
  public long getAverageBps() {
    return abrJNI.DefaultBandwidthMeter_getAverageBps(swigCPtr, this);
  }

  @Override
  public long getLastBitrate() {
    return abrJNI.DefaultBandwidthMeter_getLastBitrate(swigCPtr, this);
  }

  @Override
  public long getBytesSampled() {
    return abrJNI.DefaultBandwidthMeter_getBytesSampled(swigCPtr, this);
  }

  public int getPercentileWeight() {
    return abrJNI.DefaultBandwidthMeter_getPercentileWeight(swigCPtr, this);
  }

  public void setPercentileWeight(int weight) {
    abrJNI.DefaultBandwidthMeter_setPercentileWeight(swigCPtr, this, weight);
  }

  public float getSlidingPercentile() {
    return abrJNI.DefaultBandwidthMeter_getSlidingPercentile(swigCPtr, this);
  }

  public void setSlidingPercentile(float slidingPercentile) {
    abrJNI.DefaultBandwidthMeter_setSlidingPercentile(swigCPtr, this, slidingPercentile);
  }

}
