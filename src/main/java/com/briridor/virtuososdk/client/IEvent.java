package com.briridor.virtuososdk.client;

/**
 * An event recorded by the SDK or added by the client.
 */
public interface IEvent {
    /**
     * Retrieve the UUID of an event.
     * @return The UUID of the event
     */
    String uuid();

    /**
     * Retrieve the timestamp of the event.
     * @return The timestamp of the event
     */
    long timestamp();

    /**
     * Retrieve assetId of the event.
     * @return The app defined id of the asset
     */
    String assetId();

    /**
     * Retrieve assetUuid of the event.
     * @return The UUID of the asset
     */
    String assetUuid();

    /**
     * Retrieve the name of the event.
     * @return The name of the event
     */
    String name();

    /**
     * Retrieve the provider of an event.
     * @return The provider of the event
     */
    String provider();

    /**
     * Retrieve bearer of the event.
     * @return The raw bearer string
     */
    String bearer();

    /**
     * Retrieve type of the event.
     * @return False if the event is a built-in SDK event, true if it is a custom event added by the client.
     */
    boolean custom();

    /**
     * Retrieve whether the event has numeric data.
     * @return True if numeric data was attached to the event
     */
    boolean hasNumericData();

    /**
     * Retrieve the numeric data of an event, if any.
     * @return The attached numeric data
     */
    long numericData();

    /**
     * Retrieve app state.
     * @return A string representing the application state
     */
    String appState();

    /**
     * Retrieve the string data of the event.
     * @return The string data
     */
    String stringData();
}
