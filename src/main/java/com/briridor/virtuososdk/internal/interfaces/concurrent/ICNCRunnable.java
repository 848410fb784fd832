package com.briridor.virtuososdk.internal.interfaces.concurrent;

/**
 * The work of a named runnable, handed to {@link RunnableProvider#get}.
 */
public interface ICNCRunnable {
    void run();
}
