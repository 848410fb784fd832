package com.conviva.api;

/** Stand-in for Conviva's SystemSettings (not served): how much the client logs. */
public final class SystemSettings {
}
