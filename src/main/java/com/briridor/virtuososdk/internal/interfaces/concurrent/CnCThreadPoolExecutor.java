package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that lets a {@link Hook} decide what is submitted and when it may run.
 */
public class CnCThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Callbacks around submission and execution of the pool's tasks.
     */
    public interface Hook extends RunnableHook {
        /** @return false to drop the runnable instead of submitting it */
        boolean shouldSubmit(Runnable r);

        void onSubmitted(Runnable r, Future<?> future);

        /** Called on the worker thread before the task runs; may block. false cancels the task. */
        boolean allowExecution(Runnable r);

        void onBeforeExecute(Thread t, Runnable r);

        void onAfterExecute(Runnable r, Throwable t);
    }

    private volatile Hook hook;

    public CnCThreadPoolExecutor(int core, int max, ThreadFactory factory) {
        this(core, max, factory, new LinkedBlockingQueue<Runnable>());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected CnCThreadPoolExecutor(int core, int max, ThreadFactory factory, BlockingQueue queue) {
        super(core, max, 60L, TimeUnit.SECONDS, queue, factory);
    }

    public void setHook(Hook hook) {
        this.hook = hook;
    }

    @Override
    public Future<?> submit(Runnable task) {
        Hook h = hook;
        if (h != null) {
            if (!h.shouldSubmit(task)) {
                return null;
            }
            if (task instanceof RunnableHook.Hookable && ((RunnableHook.Hookable) task).requiresHook()) {
                ((RunnableHook.Hookable) task).setRunnableHook(h);
            }
        }
        Future<?> future = super.submit(task);
        if (h != null) {
            h.onSubmitted(task, future);
        }
        return future;
    }

    /**
     * Builds the task that takes the place of a queued one, running the given runnable instead.
     */
    public FutureTask<?> createReplacementTask(FutureTask<?> original, Runnable replacement) {
        return (FutureTask<?>) newTaskFor(replacement, null);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        Hook h = hook;
        if (h != null) {
            h.onBeforeExecute(t, r);
            if (!h.allowExecution(r) && r instanceof Future) {
                ((Future<?>) r).cancel(false);
            }
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        Hook h = hook;
        if (h != null) {
            h.onAfterExecute(r, t);
        }
    }
}
