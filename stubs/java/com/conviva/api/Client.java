/*
 * Session records hold nothing, so the metadata, attached player and ad breaks given to this
 * client are only logged, never kept or sent. Conviva's client reports them to its backend.
 */
package com.conviva.api;

import com.conviva.api.player.PlayerStateManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Conviva's Client (the public client of the 4.x SDK is not served). It keeps the
 * viewing sessions, their metadata, attached player and ad breaks, and writes every event to the
 * platform's logging interface; there is no Conviva backend to send them to.
 */
public final class Client {
    public static final int NO_SESSION_KEY = -2;

    public enum AdPosition {
        PREROLL, MIDROLL, POSTROLL
    }

    public enum AdStream {
        CONTENT, SEPARATE
    }

    public enum AdPlayer {
        CONTENT, SEPARATE
    }

    public enum ErrorSeverity {
        FATAL, WARNING
    }

    private final ClientSettings settings;
    private final SystemFactory systemFactory;
    private final Map<Integer, Session> sessions = new HashMap<>();
    private int nextSessionKey;
    private boolean released;

    /** The state of one session. */
    private static final class Session {
    }

    public Client(ClientSettings settings, SystemFactory systemFactory) {
        this.settings = settings;
        this.systemFactory = systemFactory;
    }

    public PlayerStateManager getPlayerStateManager() throws ConvivaException {
        checkReleased();
        return new PlayerStateManager(systemFactory);
    }

    public int createSession(ContentMetadata metadata) throws ConvivaException {
        checkReleased();
        int key = nextSessionKey++;
        sessions.put(key, new Session());
        log("createSession " + key + " for " + settings.customerKey + " on "
                + systemFactory.systemInterface.metadata.getDeviceModel() + ": " + metadata);
        return key;
    }

    /**
     * The player argument is ignored here. Conviva's client binds the player to the session, so
     * that the player's state reports reach that session.
     */
    public void attachPlayer(int sessionKey, PlayerStateManager player) throws ConvivaException {
        session(sessionKey);
        log("attachPlayer " + sessionKey);
    }

    public void detachPlayer(int sessionKey) throws ConvivaException {
        session(sessionKey);
        log("detachPlayer " + sessionKey);
    }

    public void adStart(int sessionKey, AdStream adStream, AdPlayer adPlayer, AdPosition adPosition)
            throws ConvivaException {
        session(sessionKey);
        log("adStart " + sessionKey + " " + adStream + " " + adPlayer + " " + adPosition);
    }

    public void adEnd(int sessionKey) throws ConvivaException {
        session(sessionKey);
        log("adEnd " + sessionKey);
    }

    public void reportError(int sessionKey, String errorMessage, ErrorSeverity severity) throws ConvivaException {
        session(sessionKey);
        log("error " + sessionKey + " " + severity + ": " + errorMessage);
    }

    public void sendCustomEvent(int sessionKey, String eventName, Map<String, Object> attributes)
            throws ConvivaException {
        if (sessionKey != NO_SESSION_KEY) {
            session(sessionKey);
        }
        log("customEvent " + sessionKey + " " + eventName + " " + attributes);
    }

    public void updateContentMetadata(int sessionKey, ContentMetadata metadata) throws ConvivaException {
        session(sessionKey);
        log("updateContentMetadata " + sessionKey + ": " + metadata);
    }

    public void cleanupSession(int sessionKey) throws ConvivaException {
        session(sessionKey);
        sessions.remove(sessionKey);
        log("cleanupSession " + sessionKey);
    }

    public void release() throws ConvivaException {
        checkReleased();
        sessions.clear();
        released = true;
    }

    private Session session(int sessionKey) throws ConvivaException {
        checkReleased();
        Session session = sessions.get(sessionKey);
        if (session == null) {
            throw new ConvivaException("No session with key " + sessionKey);
        }
        return session;
    }

    private void checkReleased() throws ConvivaException {
        if (released) {
            throw new ConvivaException("Client was released");
        }
    }

    private void log(String message) {
        systemFactory.systemInterface.logging.consoleLog("Conviva " + message);
    }
}
