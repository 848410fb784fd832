package com.branovex.abr.gen;

public class EwmaBandwidthMeter extends BandwidthMeter {
  /**
   * Own native address, separate from the upcast address kept by BandwidthMeter.
   */
  private transient long swigCPtr;

  protected EwmaBandwidthMeter(long cPtr, boolean cMemoryOwn) {
    super(abrJNI.EwmaBandwidthMeter_SWIGUpcast(cPtr), cMemoryOwn);
    // Base and derived share one ownership flag via the inherited swigCMemOwn.
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EwmaBandwidthMeter obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    // Clearing swigCMemOwn here makes super.delete() only zero its pointer, so the native meter is
    // freed once.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        abrJNI.delete_EwmaBandwidthMeter(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public EwmaBandwidthMeter(Configuration configuration) {
    // Owns the new native meter; a null configuration becomes address 0.
    this(abrJNI.new_EwmaBandwidthMeter(Configuration.getCPtr(configuration), configuration), true);
  }

  @Override
  public void push(long bytesUsed, long downloadTimeMs, boolean isPartial) {
    abrJNI.EwmaBandwidthMeter_push(swigCPtr, this, bytesUsed, downloadTimeMs, isPartial);
  }

  @Override
  public long getEstimateBps() {
    return abrJNI.EwmaBandwidthMeter_getEstimateBps(swigCPtr, this);
  }

  @Override
  public BitrateInfo getEstimateBitrateInfo() {
    return new BitrateInfo(abrJNI.EwmaBandwidthMeter_getEstimateBitrateInfo(swigCPtr, this), true);
  }

  @Override
  public long getLastBitrate() {
    return abrJNI.EwmaBandwidthMeter_getLastBitrate(swigCPtr, this);
  }

  @Override
  public long getAverageBps() {
    return abrJNI.EwmaBandwidthMeter_getAverageBps(swigCPtr, this);
  }

  @Override
  public long getSampleAverage() {
    return abrJNI.EwmaBandwidthMeter_getSampleAverage(swigCPtr, this);
  }

  @Override
  public long getBytesSampled() {
    return abrJNI.EwmaBandwidthMeter_getBytesSampled(swigCPtr, this);
  }

}
