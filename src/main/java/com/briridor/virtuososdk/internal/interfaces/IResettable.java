package com.briridor.virtuososdk.internal.interfaces;

/**
 * Values that can be put back to their defaults.
 */
public interface IResettable {

    IPersistable reset();
}
