package com.branovex.abr.gen;

/* This class implements an EWMA (exponentially weighted moving average)
    filter. */
public class Ewma {
  /**
   * Native address of the filter, zeroed by delete().
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Ewma(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Ewma obj) {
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
        abrJNI.delete_Ewma(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /* @param halfLife
       The half-life of the filter. */
  public Ewma(double halfLife) {
    // halfLife is passed unchanged; the no-argument constructor leaves the choice to the native
    // default.
    this(abrJNI.new_Ewma__SWIG_0(halfLife), true);
  }

  public Ewma() {
    this(abrJNI.new_Ewma__SWIG_1(), true);
  }

  /* Updates the filter with the given sample. */
  public void sample(double weight, double value) {
    abrJNI.Ewma_sample(swigCPtr, this, weight, value);
  }

  /* Gets the current EWMA estimate. */
  public long getEstimate() {
    // The estimate comes back as a long even though samples are doubles.
    return abrJNI.Ewma_getEstimate(swigCPtr, this);
  }

}
