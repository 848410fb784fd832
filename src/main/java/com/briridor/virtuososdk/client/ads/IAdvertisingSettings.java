package com.briridor.virtuososdk.client.ads;

/**
 * The advertising settings of the engine; none are set yet.
 */
public interface IAdvertisingSettings {
}
