/*
 * Holds the catchup mode as an immutable, parcelable set of a type, lower and upper time
 * thresholds and a speed coefficient. Builder's none, speed and seek methods each set all four
 * fields together, and get creates the instance. The parcel constructor reads the fields in the
 * same order writeToParcel writes them.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Configures catchup behavior.
 */
public final class CatchupConfiguration implements Parcelable {

  public enum Type {
    NONE,
    SPEED,
    SEEK
  }

  /**
   * Built without calling none, so the type is NONE while the thresholds are 0 and
   * speedCoefficient is 0f, unlike none, which sets the coefficient to 1.
   */
  public static CatchupConfiguration DEFAULT = new Builder().get();

  public final Type type;
  public final long lowerTimeThresholdMs;
  public final long upperTimeThresholdMs;
  public final float speedCoefficient;

  private CatchupConfiguration(Type type, long lowerTimeThresholdMs, long upperTimeThresholdMs, float speedCoefficient) {
    this.type = type;
    this.lowerTimeThresholdMs = lowerTimeThresholdMs;
    this.upperTimeThresholdMs = upperTimeThresholdMs;
    this.speedCoefficient = speedCoefficient;
  }

  public static class Builder {
    private Type type = Type.NONE;
    private long lowerTimeThresholdMs;
    private long upperTimeThresholdMs;
    private float speedCoefficient;

    public Builder() {

    }

    /**
     * Starts from an existing configuration, so a copy can be changed without touching the
     * original.
     */
    public Builder(CatchupConfiguration cfg) {
      this.type = cfg.type;
      this.lowerTimeThresholdMs = cfg.lowerTimeThresholdMs;
      this.upperTimeThresholdMs = cfg.upperTimeThresholdMs;
      this.speedCoefficient = cfg.speedCoefficient;
    }

    public Builder none() {
      type = Type.NONE;
      lowerTimeThresholdMs = 0;
      upperTimeThresholdMs = 0;
      speedCoefficient = 1;
      return this;
    }

    public Builder speed(long lowerTimeThresholdMs, long upperTimeThresholdMs, float speedCoefficient) {
      // Only the coefficient is checked; the thresholds are stored as given, in any order.
      if (speedCoefficient < 1) {
        throw new IllegalArgumentException("Playback speed < 1f not supported!");
      }
      this.type = Type.SPEED;
      this.lowerTimeThresholdMs = lowerTimeThresholdMs;
      this.upperTimeThresholdMs = upperTimeThresholdMs;
      this.speedCoefficient = speedCoefficient;
      return this;
    }

    public Builder seek(long upperTimeThresholdMs) {
      this.type = Type.SEEK;
      // Seek mode uses only the upper threshold; the lower threshold and speed are fixed at 0 and
      // 1.
      this.lowerTimeThresholdMs = 0;
      this.upperTimeThresholdMs = upperTimeThresholdMs;
      this.speedCoefficient = 1;
      return this;
    }

    public CatchupConfiguration get() {
      return new CatchupConfiguration(type, lowerTimeThresholdMs, upperTimeThresholdMs, speedCoefficient);
    }

  }

  public static final Creator<CatchupConfiguration> CREATOR = new Creator<CatchupConfiguration>() {
    @Override
    public CatchupConfiguration createFromParcel(Parcel in) {
      return new CatchupConfiguration(in);
    }

    @Override
    public CatchupConfiguration[] newArray(int size) {
      return new CatchupConfiguration[size];
    }
  };

  protected CatchupConfiguration(Parcel in) {
    // The type travels as its enum ordinal, so reordering Type changes what parceled values mean,
    // and these reads must keep the order used in writeToParcel.
    type = Type.values()[in.readInt()];
    lowerTimeThresholdMs = in.readLong();
    upperTimeThresholdMs = in.readLong();
    speedCoefficient = in.readFloat();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    return "CatchupConfiguration type=" + type + ", lowerTimeThresholdMs=" + lowerTimeThresholdMs + ", upperTimeThresholdMs=" + upperTimeThresholdMs + ", speedCoefficient=" + speedCoefficient;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the read order in the parcel constructor.
    dest.writeInt(type.ordinal());
    dest.writeLong(lowerTimeThresholdMs);
    dest.writeLong(upperTimeThresholdMs);
    dest.writeFloat(speedCoefficient);
  }
}
