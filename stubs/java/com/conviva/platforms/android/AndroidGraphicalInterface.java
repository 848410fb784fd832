package com.conviva.platforms.android;

import android.content.Context;

import com.conviva.api.system.SystemInterface;

/** Stand-in for Conviva's AndroidGraphicalInterface (not served): the screen is not measured. */
public final class AndroidGraphicalInterface implements SystemInterface.IGraphicalInterface {
    public AndroidGraphicalInterface(Context context) {
    }
}
