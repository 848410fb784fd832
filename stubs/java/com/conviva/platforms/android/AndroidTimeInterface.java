package com.conviva.platforms.android;

import com.conviva.api.system.SystemInterface;

/** Stand-in for Conviva's AndroidTimeInterface (not served): the system clock. */
public final class AndroidTimeInterface implements SystemInterface.ITimeInterface {
}
