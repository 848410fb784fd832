/*
 * Holds the details of one analytics asset: its ID, whether it is live, an optional viewer ID, a
 * duration in seconds and a Bundle of extra values. It implements Parcelable so it can be sent
 * between Android components. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, because CREATOR rebuilds an instance by reading them back in sequence.
 */
package com.branovex.analytics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class AnalyticsMetaData implements Parcelable {
    public final boolean live;
    @NonNull
    public final String assetId;
    @Nullable
    public String viewerId;
    public int durationSeconds;
    public final Bundle extra;

    /**
     * A null assetId throws NullPointerException here. The extras start as an empty Bundle,
     * viewerId starts as null and durationSeconds starts at 0.
     */
    public AnalyticsMetaData(boolean live, @NonNull String assetId) {
        if (assetId == null) {
            throw new NullPointerException("NULL asset ID not permitted!");
        }
        this.live = live;
        this.assetId = assetId;
        this.extra = new Bundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The live flag is stored as byte 1 or 0. The Parcel constructor treats only 1 as true.
        dest.writeByte((byte) (this.live ? 1 : 0));
        dest.writeString(this.assetId);
        dest.writeString(this.viewerId);
        dest.writeInt(this.durationSeconds);
        dest.writeBundle(this.extra);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; if the two orders differ,
     * later values are read from the wrong positions.
     */
    protected AnalyticsMetaData(Parcel in) {
        this.live = in.readByte() == 1;
        this.assetId = in.readString();
        this.viewerId = in.readString();
        this.durationSeconds = in.readInt();
        // Passing this class's loader lets the Bundle unmarshal values whose classes the default
        // loader might not find.
        this.extra = in.readBundle(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<AnalyticsMetaData> CREATOR = new Parcelable.Creator<AnalyticsMetaData>() {
        @Override
        public AnalyticsMetaData createFromParcel(Parcel source) {
            return new AnalyticsMetaData(source);
        }

        @Override
        public AnalyticsMetaData[] newArray(int size) {
            return new AnalyticsMetaData[size];
        }
    };
}
