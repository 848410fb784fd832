/*
 * Events are only logged through the client's logging interface, with the playhead, buffer and
 * frame rate taken from the measure interface, instead of going to sessions. A bitrate change is
 * not logged by itself and shows only with the next event.
 */
package com.conviva.api.player;

import com.conviva.api.Client;
import com.conviva.api.ContentMetadata;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemFactory;

/** Stand-in for Conviva's PlayerStateManager (not served): the state, bitrate and seeks a player reports. */
public final class PlayerStateManager {
    public enum PlayerState {
        STOPPED, PLAYING, BUFFERING, PAUSED, UNKNOWN
    }

    private final SystemFactory systemFactory;
    private int bitrateKbps = -1;
    private String playerType;
    private String playerVersion;
    private IClientMeasureInterface measure;
    private boolean released;

    public PlayerStateManager(SystemFactory systemFactory) {
        this.systemFactory = systemFactory;
    }

    public void setPlayerState(PlayerState newState) throws ConvivaException {
        check();
        report("state " + newState);
    }

    public void setBitrateKbps(int bitrateKbps) throws ConvivaException {
        check();
        this.bitrateKbps = bitrateKbps;
    }

    public void setPlayerSeekStart(int seekToPositionMs) throws ConvivaException {
        check();
        report("seek start to " + seekToPositionMs + " ms");
    }

    public void setPlayerSeekEnd() throws ConvivaException {
        check();
        report("seek end");
    }

    public void sendError(String errorCode, Client.ErrorSeverity severity) throws ConvivaException {
        check();
        report("error " + severity + ": " + errorCode);
    }

    public void updateContentMetadata(ContentMetadata metadata) throws ConvivaException {
        check();
        report("metadata " + metadata);
    }

    public void setPlayerType(String playerType) throws ConvivaException {
        this.playerType = playerType;
    }

    public void setPlayerVersion(String playerVersion) throws ConvivaException {
        this.playerVersion = playerVersion;
    }

    public void setClientMeasureInterface(IClientMeasureInterface measure) throws ConvivaException {
        this.measure = measure;
    }

    public void release() throws ConvivaException {
        check();
        released = true;
    }

    private void report(String event) {
        String at = measure == null ? "" : " at " + measure.getPHT() + " ms, buffer " + measure.getBufferLength()
                + " ms, " + measure.getFrameRate() + " fps";
        systemFactory.systemInterface.logging.consoleLog("Conviva " + playerType + " " + playerVersion + " "
                + event + at + ", " + bitrateKbps + " kbps");
    }

    private void check() throws ConvivaException {
        if (released) {
            throw new ConvivaException("PlayerStateManager was released");
        }
    }
}
