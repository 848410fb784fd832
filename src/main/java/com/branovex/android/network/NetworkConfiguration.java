/*
 * Holds immutable connect and read timeouts and retry settings, split between manifest requests
 * and all other requests, plus a connection drain timeout. Callers pick a value by request type
 * through readTimeoutMs and connectionTimeoutMs. Instances come from the no-argument constructor,
 * the Builder, or a Parcel. writeToParcel and the Parcel constructor must use the same field order
 * for a round trip to work.
 */
package com.branovex.android.network;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class NetworkConfiguration implements Parcelable {

    /**
     * Both defaults are 8 * 1000 = 8000 ms.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;
    /**
     * Not final, so changing it affects every configuration created afterwards by the no-argument
     * constructor or a new Builder, but not existing ones.
     */
    public static int DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS = 100;


    @NonNull
    public final RetryConfiguration manifestRetryConfiguration;
    @NonNull
    public final RetryConfiguration segmentsRetryConfiguration;

    public final int manifestReadTimeoutMs;
    public final int segmentsReadTimeoutMs;
    public final int manifestConnectionTimeoutMs;
    public final int segmentsConnectionTimeoutMs;
    public final int drainConnectionTimeoutMs;

    /**
     * Gives the same values as a fresh Builder, with both retry settings sharing the VOD default
     * instance.
     */
    public NetworkConfiguration() {
        this.manifestConnectionTimeoutMs = segmentsConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        this.manifestReadTimeoutMs = segmentsReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        this.manifestRetryConfiguration = this.segmentsRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;
        this.drainConnectionTimeoutMs = DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS;
    }

    /**
     * Reads in the order writeToParcel wrote: segment connect, segment read, manifest connect,
     * manifest read, segment retry, manifest retry, drain. Reordering one side without the other
     * silently mixes values.
     */
    protected NetworkConfiguration(Parcel in) {
        segmentsConnectionTimeoutMs = in.readInt();
        segmentsReadTimeoutMs = in.readInt();
        manifestConnectionTimeoutMs = in.readInt();
        manifestReadTimeoutMs = in.readInt();
        segmentsRetryConfiguration = in.readParcelable(NetworkConfiguration.class.getClassLoader());
        manifestRetryConfiguration = in.readParcelable(NetworkConfiguration.class.getClassLoader());
        drainConnectionTimeoutMs = in.readInt();
    }

    /**
     * The creator the Android Parcelable machinery uses to rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<NetworkConfiguration> CREATOR = new Creator<NetworkConfiguration>() {
        @Override
        public NetworkConfiguration createFromParcel(Parcel in) {
            return new NetworkConfiguration(in);
        }

        @Override
        public NetworkConfiguration[] newArray(int size) {
            return new NetworkConfiguration[size];
        }
    };

    /**
     * Only DATA_TYPE_MANIFEST picks the manifest value. Segment, other, both DRM types and any
     * unknown int fall to the segment value; for example,
     * readTimeoutMs(Request.DATA_TYPE_DRM_LICENSE) returns segmentsReadTimeoutMs.
     */
    public int readTimeoutMs(int requestType) {
        switch (requestType) {
            case Request.DATA_TYPE_MANIFEST:
                return manifestReadTimeoutMs;
            default:
                return segmentsReadTimeoutMs;
        }
    }

    /**
     * Same split as readTimeoutMs, for connection timeouts.
     */
    public int connectionTimeoutMs(int requestType) {
        switch (requestType) {
            case Request.DATA_TYPE_MANIFEST:
                return manifestConnectionTimeoutMs;
            default:
                return segmentsConnectionTimeoutMs;
        }
    }

    private NetworkConfiguration(Builder builder) {
        manifestRetryConfiguration = builder.manifestRetryConfiguration;
        segmentsRetryConfiguration = builder.segmentsRetryConfiguration;
        manifestReadTimeoutMs = builder.manifestReadTimeoutMs;
        segmentsReadTimeoutMs = builder.segmentsReadTimeoutMs;
        manifestConnectionTimeoutMs = builder.manifestConnectionTimeoutMs;
        segmentsConnectionTimeoutMs = builder.segmentsConnectionTimeoutMs;
        drainConnectionTimeoutMs = builder.drainConnectionTimeoutMs;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(segmentsConnectionTimeoutMs);
        dest.writeInt(segmentsReadTimeoutMs);
        dest.writeInt(manifestConnectionTimeoutMs);
        dest.writeInt(manifestReadTimeoutMs);
        dest.writeParcelable(segmentsRetryConfiguration, 0);
        dest.writeParcelable(manifestRetryConfiguration, 0);
        dest.writeInt(drainConnectionTimeoutMs);
    }

    @Override
    public String toString() {
        return "NetworkConfiguration{" +
                "manifestConnectionTimeoutMs=" + manifestConnectionTimeoutMs +
                ", segmentsConnectionTimeoutMs=" + segmentsConnectionTimeoutMs +
                ", manifestReadTimeoutMs=" + manifestReadTimeoutMs +
                ", segmentsReadTimeoutMs=" + segmentsReadTimeoutMs +
                ", drainConnectionTimeoutMs=" + drainConnectionTimeoutMs +
                ", manifestRetryConfiguration=" + manifestRetryConfiguration +
                ", segmentsRetryConfiguration=" + segmentsRetryConfiguration +
                '}';
    }

    /**
     * Starts from the defaults, and each setter returns the builder for chaining. get can be
     * called repeatedly, each call making a new instance from the current values.
     */
    public static class Builder {
        @NonNull private RetryConfiguration manifestRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;
        @NonNull private RetryConfiguration segmentsRetryConfiguration = RetryConfiguration.DEFAULT_VOD_CONFIGURATION;

        private int manifestReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;
        private int segmentsReadTimeoutMs = DEFAULT_READ_TIMEOUT_MILLIS;

        private int manifestConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        private int segmentsConnectionTimeoutMs = DEFAULT_CONNECT_TIMEOUT_MILLIS;
        private int drainConnectionTimeoutMs = DEFAULT_DRAIN_CONNECTION_TIMEOUT_MS;

        /**
         * Sets both manifest and segment retry settings, and a later specific setter overrides one
         * side. Null throws NullPointerException at run time; the annotation alone does not
         * enforce it.
         */
        @NonNull public Builder retryConfiguration(@NonNull RetryConfiguration configuration) {
            if(configuration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }
            segmentsRetryConfiguration = configuration;
            manifestRetryConfiguration = configuration;
            return this;
        }

        @NonNull public Builder segmentsRetryConfiguration(@NonNull RetryConfiguration configuration) {
            if(configuration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }
            segmentsRetryConfiguration = configuration;
            return this;
        }

        @NonNull public Builder manifestRetryConfiguration(@NonNull RetryConfiguration configuration) {
            if(configuration == null) {
                throw new NullPointerException("NULL retry configuration is not permitted");
            }
            manifestRetryConfiguration = configuration;
            return this;
        }

        /**
         * Combined setters write both fields, so order matters. connectionTimeoutMs(5000) then
         * manifestConnectionTimeoutMs(2000) gives manifest 2000 and segments 5000, while the
         * reverse order leaves both at 5000. No range check is made.
         */
        @NonNull public Builder connectionTimeoutMs(int connectionTimeoutMs) {
            segmentsConnectionTimeoutMs = connectionTimeoutMs;
            manifestConnectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        @NonNull public Builder segmentsConnectionTimeoutMs(int connectionTimeoutMs) {
            segmentsConnectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        @NonNull public Builder manifestConnectionTimeoutMs(int connectionTimeoutMs) {
            manifestConnectionTimeoutMs = connectionTimeoutMs;
            return this;
        }

        /**
         * Same override rule as connectionTimeoutMs, for read timeouts.
         */
        @NonNull public Builder readTimeoutMs(int readTimeoutMs) {
            segmentsReadTimeoutMs = readTimeoutMs;
            manifestReadTimeoutMs = readTimeoutMs;
            return this;
        }

        @NonNull public Builder segmentReadTimeoutMs(int readTimeoutMs) {
            segmentsReadTimeoutMs = readTimeoutMs;
            return this;
        }

        @NonNull public Builder manifestReadTimeoutMs(int readTimeoutMs) {
            manifestReadTimeoutMs = readTimeoutMs;
            return this;
        }

        /**
         * Stored as given, with no range check.
         */
        @NonNull public Builder drainConnectionTimeoutMs(int value) {
            drainConnectionTimeoutMs = value;
            return this;
        }

        @NonNull public NetworkConfiguration get() {
            return new NetworkConfiguration(this);
        }
    }
}
