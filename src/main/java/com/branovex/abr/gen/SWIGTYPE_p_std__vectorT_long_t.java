package com.branovex.abr.gen;

public class SWIGTYPE_p_std__vectorT_long_t {
  /**
   * Opaque handle with no delete; futureUse is ignored.
   */
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__vectorT_long_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_long_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_long_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
