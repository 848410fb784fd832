package com.conviva.platforms.android;

import android.content.Context;

import com.conviva.api.system.SystemInterface;

/** Stand-in for Conviva's AndroidStorageInterface (not served): nothing is persisted. */
public final class AndroidStorageInterface implements SystemInterface.IStorageInterface {
    public AndroidStorageInterface(Context context) {
    }
}
