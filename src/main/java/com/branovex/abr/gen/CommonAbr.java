package com.branovex.abr.gen;

/**
 * Proxy for a native ABR algorithm, configured by name through create().
 */
public class CommonAbr {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CommonAbr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CommonAbr obj) {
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
        abrJNI.delete_CommonAbr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CommonAbr() {
    // Owns its native object, released by delete() or finalization.
    this(abrJNI.new_CommonAbr(), true);
  }

  /* Creates the algorithm with the given name.

     @param abrName Name of the algorithm.
     @param configuration Configuration details for the algorithm. */
  public boolean create(String abrName, Configuration configuration) {
    // A null configuration reaches native code as address 0 via getCPtr; passing the Java object
    // as well keeps it reachable during the native call.
    return abrJNI.CommonAbr_create(swigCPtr, this, abrName, Configuration.getCPtr(configuration), configuration);
  }

  /* Tests whether download request need to be aborted.

     @param state Current state
     @param bandwidth Bandwidth meter assigned to this segment download
     @param totalBytes Total bytes of the segment
     @param bytesDownloadedSoFar Downloaded bytes so far for this segment
     @param msSpent Time spent downloading so far in millisecond */
  public long abortDownload(State state, BandwidthMeter bandwidth, long totalBytes, long bytesDownloadedSoFar, long msSpent) {
    // Null state or bandwidth arguments are passed as address 0; the byte counts and msSpent go
    // through unchanged.
    return abrJNI.CommonAbr_abortDownload(swigCPtr, this, State.getCPtr(state), state, BandwidthMeter.getCPtr(bandwidth), bandwidth, totalBytes, bytesDownloadedSoFar, msSpent);
  }

  /* Evaluates state.

     @param state Current state
     @param bandwidth Current bandwidth meter */
  public long evaluate(State state, BandwidthMeter bandwidth) {
    return abrJNI.CommonAbr_evaluate(swigCPtr, this, State.getCPtr(state), state, BandwidthMeter.getCPtr(bandwidth), bandwidth);
  }

}
