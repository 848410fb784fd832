package com.branovex.abr.gen;

/**
 * Proxy for a native bitrate with an isDefault flag.
 */
public class BitrateInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected BitrateInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BitrateInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        abrJNI.delete_BitrateInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long getBitrate() {
    return abrJNI.BitrateInfo_bitrate_get(swigCPtr, this);
  }

  public boolean getIsDefault() {
    return abrJNI.BitrateInfo_isDefault_get(swigCPtr, this);
  }

  public BitrateInfo(boolean isDefault, long bitrate) {
    // This proxy owns the new native object and frees it once in delete() or on finalization.
    this(abrJNI.new_BitrateInfo(isDefault, bitrate), true);
  }

}
