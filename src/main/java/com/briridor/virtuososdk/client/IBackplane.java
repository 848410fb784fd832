package com.briridor.virtuososdk.client;

/**
 * The device's standing with the backplane.
 */
public interface IBackplane {
}
