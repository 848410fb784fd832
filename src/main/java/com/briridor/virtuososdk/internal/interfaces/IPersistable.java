package com.briridor.virtuososdk.internal.interfaces;

/**
 * Values that are stored through the engine's content provider.
 */
public interface IPersistable {

    /**
     * Writes the pending changes.
     */
    void persist();
}
