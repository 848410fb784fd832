package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread pool for tasks that depend on other tasks: each task is wrapped so the pool's hook can
 * see its identifier, and its completion handler is told when it has run.
 */
public class CnCDependancyExecutor extends CnCThreadPoolExecutor {

    /**
     * Told when a dependant task has run, with the task and what it threw (or null).
     */
    public interface ITaskExecutionCompleteHandler {
        <T, E> void onCompleted(T task, E throwable);
    }

    private final AtomicLong placement = new AtomicLong();

    @SuppressWarnings("rawtypes")
    public CnCDependancyExecutor(int core, int max, ThreadFactory factory, BlockingQueue queue) {
        super(core, max, factory, queue);
    }

    /**
     * Starts the order in which tasks are placed in the queue over again.
     */
    public void ResetPlacementTracker() {
        placement.set(0);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        if (runnable instanceof DependantRunnable) {
            return new DependantTask<>((DependantRunnable) runnable, value, placement.getAndIncrement());
        }
        return super.newTaskFor(runnable, value);
    }

    /**
     * The replacement takes the queued task's place and identity, so that it is accounted for
     * as the task it replaces.
     */
    @Override
    public FutureTask<?> createReplacementTask(FutureTask<?> original, Runnable replacement) {
        if (original instanceof DependantTask && replacement instanceof DependantRunnable) {
            DependantRunnable runnable = (DependantRunnable) replacement;
            runnable.identifier = ((DependantTask<?>) original).TaskIdentifier();
            return new DependantTask<>(runnable, null, ((DependantTask<?>) original).placement);
        }
        return super.createReplacementTask(original, replacement);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (r instanceof DependantTask) {
            DependantTask<?> task = (DependantTask<?>) r;
            DependantRunnable runnable = task.runnable;
            if (runnable.handler != null) {
                Throwable error = t;
                if (error == null && task.isDone()) {
                    try {
                        task.get();
                    } catch (ExecutionException e) {
                        error = e.getCause();
                    } catch (CancellationException ignored) {
                        // a cancelled task did not throw
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                runnable.handler.onCompleted(runnable, error);
            }
        }
    }

    /**
     * A runnable with a priority, an identifier and the identifiers it depends on.
     */
    public abstract static class DependantRunnable implements INamedRunnable, IDependancyRunnable {
        private final int priority;
        final ITaskExecutionCompleteHandler handler;
        private Object identifier;
        private final Object[] dependencies;

        protected DependantRunnable(int priority, ITaskExecutionCompleteHandler handler, Object identifier, Object[] dependencies) {
            this.priority = priority;
            this.handler = handler;
            this.identifier = identifier;
            this.dependencies = dependencies;
        }

        @Override
        public Object TaskIdentifier() {
            return identifier;
        }

        @Override
        public String toString() {
            return "priority=" + priority + ", id=" + identifier + ", dependencies=" + Arrays.toString(dependencies);
        }
    }

    /**
     * The queued form of a {@link DependantRunnable}.
     */
    public static class DependantTask<V> extends FutureTask<V> implements IDependancyRunnable {
        final DependantRunnable runnable;
        final long placement;

        DependantTask(DependantRunnable runnable, V value, long placement) {
            super(runnable, value);
            this.runnable = runnable;
            this.placement = placement;
        }

        public Runnable Runnable() {
            return runnable;
        }

        @Override
        public Object TaskIdentifier() {
            return runnable.TaskIdentifier();
        }

        @Override
        public String toString() {
            return "DependantTask{" + runnable + ", placement=" + placement + "}";
        }
    }
}
