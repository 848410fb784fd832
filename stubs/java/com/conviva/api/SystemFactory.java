package com.conviva.api;

import com.conviva.api.system.SystemInterface;

/** Stand-in for Conviva's SystemFactory (not served): the platform services and settings of a client. */
public final class SystemFactory {
    public final SystemInterface systemInterface;

    public SystemFactory(SystemInterface systemInterface, SystemSettings settings) {
        this.systemInterface = systemInterface;
    }
}
