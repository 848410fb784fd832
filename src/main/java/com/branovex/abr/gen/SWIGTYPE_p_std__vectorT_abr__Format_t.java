package com.branovex.abr.gen;

public class SWIGTYPE_p_std__vectorT_abr__Format_t {
  /**
   * Opaque handle that never frees its target; futureUse is ignored.
   */
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_abr__Format_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_abr__Format_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_abr__Format_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
