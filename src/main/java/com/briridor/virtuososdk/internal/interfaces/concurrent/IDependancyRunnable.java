package com.briridor.virtuososdk.internal.interfaces.concurrent;

/**
 * A task known by an identifier that other tasks may depend on.
 */
public interface IDependancyRunnable {
    Object TaskIdentifier();
}
