package com.briridor.virtuososdk.internal.interfaces;

import com.briridor.virtuososdk.exceptions.UnsupportedException;
import com.briridor.virtuososdk.interfaces.toolkit.InterfaceFactory;

/**
 * This class provides methods for creating instances of framework interfaces.
 */
public final class InternalEventFactory extends InterfaceFactory
{
    /**
     * Private so the class cannot be instantiated; it is final and exposes only static factory
     * methods.
     */
    private InternalEventFactory()
    {
        // Do nothing
    }

    /**
     * Method for creating instances to represent virtuoso events.
     * @param eventid   for new event
     * @param timestamp for new event
     * @param eventType for new event
     * @param assetId if event applies to asset
     * @param data about event
     * @param bearer where event took place
     * @param custom event flag.
     * @param provider the interface responsible for the event.
     * @param userId of this event.
     * @param assetUuid of this event.
     * @param appState at the time of the event.
     * @param eventUuid of the event.
     * @return A {@link IVirtuosoEvent} object.
     * @throws UnsupportedException if not supported.
     */
    public static IVirtuosoEvent virtuosoEvent(String eventid, long timestamp, String eventType, String assetId, String data, String bearer, boolean custom, String provider, String userId, String assetUuid, String appState, String eventUuid) throws UnsupportedException {
        // Passes every argument unchanged, in the same order, to the inherited createEvent with
        // String data. Any UnsupportedException propagates to the caller.
        return createEvent(eventid, timestamp, eventType, assetId, data, bearer, custom, provider, userId, assetUuid, appState, eventUuid);
    }

    /**
     * Method for creating instances to represent virtuoso events.
     * @param eventid   for new event
     * @param timestamp for new event
     * @param eventType for new event
     * @param assetId if event applies to asset
     * @param data about event
     * @param bearer where event took place
     * @param custom event flag
     * @param provider the interface responsible for the event
     * @param userId of this event.
     * @param assetUuid of the event
     * @param appState at the time of the event.
     * @param eventUuid of the event.
     * @return A {@link IVirtuosoEvent} object.
     * @throws UnsupportedException if not supported.
     */
    public static IVirtuosoEvent virtuosoEvent(String eventid, long timestamp, String eventType, String assetId, long data, String bearer, boolean custom, String provider, String userId, String assetUuid, String appState, String eventUuid) throws UnsupportedException {
        // The long data argument selects the numeric createEvent overload; all other arguments
        // match the String form and are passed in the same order.
        return createEvent(eventid, timestamp, eventType, assetId, data, bearer, custom, provider, userId, assetUuid, appState, eventUuid);
    }
}
