package com.branovex.abr.gen;

/**
 * Configuration that contains possible parameters for various ABR implementations.
 */
public class Configuration {
  /**
   * Native address; 0 after delete(), and 0 wherever a null Configuration is passed to another
   * proxy.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Configuration(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Configuration obj) {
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
        abrJNI.delete_Configuration(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Configuration() {
    // Owns its native object; delete() frees it at most once, even if finalize() calls delete()
    // again later.
    this(abrJNI.new_Configuration(), true);
  }

  /* Retrieves an integer value and use the supplied default value in case of
     failure.*/
  public int getLong(String key, int defaultValue) {
    // Key lookup takes and returns int despite the method name, so both the default and the result
    // are limited to the int range.
    return abrJNI.Configuration_getLong(swigCPtr, this, key, defaultValue);
  }

  /* Retrieves an double value and use the supplied default value in case of
     failure.*/
  public double getDouble(String key, double defaultValue) {
    return abrJNI.Configuration_getDouble(swigCPtr, this, key, defaultValue);
  }

  /* Retrieves a boolean value and use the supplied default value in case of
       failure.*/
  public boolean getBoolean(String key, boolean defaultValue) {
    return abrJNI.Configuration_getBoolean(swigCPtr, this, key, defaultValue);
  }

  /* Returns a value by key, with the supplied default value as fallback. */
  public String get(String key, String defaultValue) {
    return abrJNI.Configuration_get(swigCPtr, this, key, defaultValue);
  }

  /* Sets a key-value pair. */
  public void put(String key, String value) {
    abrJNI.Configuration_put(swigCPtr, this, key, value);
  }

}
