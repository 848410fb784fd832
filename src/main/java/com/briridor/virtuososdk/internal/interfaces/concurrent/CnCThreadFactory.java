/*
 * Builds the worker threads for a pool: each is a daemon, so it never keeps the process alive on
 * its own, runs at the given priority, and gets a numbered name.
 */
package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named after the pool, at the given priority.
 */
public class CnCThreadFactory implements ThreadFactory {
    private final String name;
    private final int priority;
    private final AtomicInteger count = new AtomicInteger();

    public CnCThreadFactory(String name) {
        this(name, Thread.NORM_PRIORITY);
    }

    public CnCThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The counter starts at zero for each factory, so a factory named "io" yields "cnc-io-1",
        // then "cnc-io-2".
        Thread t = new Thread(r, "cnc-" + name + "-" + count.incrementAndGet());
        t.setDaemon(true);
        t.setPriority(priority);
        return t;
    }
}
