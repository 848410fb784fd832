package com.briridor.virtuososdk.internal.interfaces.concurrent;

/**
 * Told when a hooked runnable starts and ends its run.
 */
public interface RunnableHook {

    void onStartRun(Runnable r, Thread t);

    /**
     * @return true if the hook has dealt with the error
     */
    boolean onEndRun(Runnable r, Throwable t);

    /**
     * A runnable that accepts a hook from the executor it is submitted to.
     */
    interface Hookable {
        boolean requiresHook();

        void setRunnableHook(RunnableHook hook);
    }
}
