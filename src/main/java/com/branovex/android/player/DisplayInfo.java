package com.branovex.android.player;

import android.support.annotation.Nullable;

/**
 * The display the video goes to: the device's own or a secondary one (presentation display of a
 * media route), and whether that display is secure.
 */
public class DisplayInfo {
    public final boolean secondary;
    public final boolean secure;
    @Nullable
    public final String name;

    public DisplayInfo(boolean secondary, boolean secure, @Nullable String name) {
        this.secondary = secondary;
        this.secure = secure;
        this.name = name;
    }

    @Override
    public String toString() {
        return "DisplayInfo{" + name + ", secondary=" + secondary + ", secure=" + secure + "}";
    }
}
