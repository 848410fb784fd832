package com.briridor.virtuososdk.internal.interfaces.concurrent;

/**
 * Maps a queued entry to a decision or a replacement.
 */
public interface Filter {
    Object apply(Object o);
}
