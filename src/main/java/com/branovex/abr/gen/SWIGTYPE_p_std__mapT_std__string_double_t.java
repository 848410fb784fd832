package com.branovex.abr.gen;

/**
 * Opaque handle to a native map of string keys to double values.
 */
public class SWIGTYPE_p_std__mapT_std__string_double_t {
  /**
   * Opaque handle with no delete or finalizer; futureUse is ignored.
   */
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__mapT_std__string_double_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__mapT_std__string_double_t() {
    // A default handle holds address 0.
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__mapT_std__string_double_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
