/*
 * Carries a UTC timing scheme URI, its value and a force flag, and makes them Parcelable so they
 * can be written to and rebuilt from an Android Parcel.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

public final class CustomUtcTimingElement implements Parcelable {

    public final String schemeIdUri;
    public final String value;
    public final boolean force;

    public CustomUtcTimingElement(String schemeIdUri, String value, boolean force) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.force = force;
    }

    @Override
    public String toString() {
        return schemeIdUri + ", " + value + ", " + "force=" + force;
    }

    /**
     * Reads fields in the same order that writeToParcel writes them; changing either order alone
     * breaks the round trip. force travels as one byte, where any nonzero value means true.
     */
    protected CustomUtcTimingElement(Parcel in) {
        schemeIdUri = in.readString();
        value = in.readString();
        force = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schemeIdUri);
        dest.writeString(value);
        dest.writeByte((byte) (force ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Creator<CustomUtcTimingElement> CREATOR = new Creator<CustomUtcTimingElement>() {
        @Override
        public CustomUtcTimingElement createFromParcel(Parcel in) {
            return new CustomUtcTimingElement(in);
        }

        @Override
        public CustomUtcTimingElement[] newArray(int size) {
            return new CustomUtcTimingElement[size];
        }
    };
}
