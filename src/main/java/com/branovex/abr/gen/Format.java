package com.branovex.abr.gen;

/**
 * Format is a structure that holds the necessary information for an adaptation
 * algorithm to make a decision.
 */
public class Format {
  /**
   * Setters write straight to the native object, so native code sees the new bitrate, width or
   * height without another step.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Format(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Format obj) {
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
        abrJNI.delete_Format(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setBitrate(long value) {
    abrJNI.Format_bitrate_set(swigCPtr, this, value);
  }

  public long getBitrate() {
    return abrJNI.Format_bitrate_get(swigCPtr, this);
  }

  public void setHeight(long value) {
    abrJNI.Format_height_set(swigCPtr, this, value);
  }

  public long getHeight() {
    return abrJNI.Format_height_get(swigCPtr, this);
  }

  public void setWidth(long value) {
    abrJNI.Format_width_set(swigCPtr, this, value);
  }

  public long getWidth() {
    return abrJNI.Format_width_get(swigCPtr, this);
  }

  public Format() {
    // Owns its native Format, freed by delete() or finalization.
    this(abrJNI.new_Format(), true);
  }

}
