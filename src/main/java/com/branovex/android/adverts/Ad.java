/*
 * Holds one ad's playback details as public mutable fields and gives the class value equality over
 * all six fields. hashCode mixes the same six fields in the same order, so equal ads hash alike.
 */
package com.branovex.android.adverts;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.util.Util;

/**
 * Defines the basic properties of an Ad.
 */
public class Ad {

    public int position;
    public long durationSeconds;

    public @Nullable String id;
    public @Nullable String title;

    public int streamType;
    public int playerType;

    @Override
    public int hashCode() {
        // Based only on the fields compared in equals()
        int result = 0;
        result = 31 * result + Integer.valueOf(position).hashCode();
        // durationSeconds is widened to double before hashing. Equal longs give equal doubles, so
        // this stays consistent with the long comparison in equals.
        result = 31 * result + Double.valueOf(durationSeconds).hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + Integer.valueOf(streamType).hashCode();
        result = 31 * result + Integer.valueOf(playerType).hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Ad ad = (Ad) obj;

        if (position != ad.position) return false;
        if (durationSeconds != ad.durationSeconds) return false;
        // Util.areEqual treats two nulls as equal and otherwise delegates to equals.
        if (!Util.areEqual(id, ad.id)) return false;
        if (!Util.areEqual(title, ad.title)) return false;
        if (streamType != ad.streamType) return false;
        return playerType == ad.playerType;

    }
}
