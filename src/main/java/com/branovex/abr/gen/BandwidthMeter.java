package com.branovex.abr.gen;

/**
 * Proxy for a native bandwidth meter: swigCPtr is the native address, and swigCMemOwn says whether
 * this proxy must free it.
 */
public class BandwidthMeter {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected BandwidthMeter(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BandwidthMeter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Repeat calls, including the one from finalize(), do nothing once the pointer is zeroed; native
   * memory is released only when owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        abrJNI.delete_BandwidthMeter(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void push(long bytesUsed, long downloadTimeMs, boolean isPartial) {
    abrJNI.BandwidthMeter_push(swigCPtr, this, bytesUsed, downloadTimeMs, isPartial);
  }

  public long getEstimateBps() {
    return abrJNI.BandwidthMeter_getEstimateBps(swigCPtr, this);
  }

  public BitrateInfo getEstimateBitrateInfo() {
    // The returned BitrateInfo owns its native object.
    return new BitrateInfo(abrJNI.BandwidthMeter_getEstimateBitrateInfo(swigCPtr, this), true);
  }

  public long getSampleAverage() {
    return abrJNI.BandwidthMeter_getSampleAverage(swigCPtr, this);
  }

  public long getAverageBps() {
    return abrJNI.BandwidthMeter_getAverageBps(swigCPtr, this);
  }

  public long getLastBitrate() {
    return abrJNI.BandwidthMeter_getLastBitrate(swigCPtr, this);
  }

  public long getBytesSampled() {
    return abrJNI.BandwidthMeter_getBytesSampled(swigCPtr, this);
  }

}
