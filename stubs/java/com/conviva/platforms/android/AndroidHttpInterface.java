package com.conviva.platforms.android;

import com.conviva.api.system.SystemInterface;

/** Stand-in for Conviva's AndroidHttpInterface (not served): there is no Conviva backend to call. */
public final class AndroidHttpInterface implements SystemInterface.IHttpInterface {
}
