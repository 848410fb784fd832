package com.conviva.platforms.android;

import com.conviva.api.system.SystemInterface;

/** Stand-in for Conviva's AndroidTimerInterface (not served): no periodic tasks are run. */
public final class AndroidTimerInterface implements SystemInterface.ITimerInterface {
}
