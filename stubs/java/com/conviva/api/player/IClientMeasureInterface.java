package com.conviva.api.player;

/** Stand-in for Conviva's IClientMeasureInterface (not served): what a session polls from the player. */
public interface IClientMeasureInterface {
    long getPHT();

    int getBufferLength();

    double getSignalStrength();

    int getFrameRate();
}
