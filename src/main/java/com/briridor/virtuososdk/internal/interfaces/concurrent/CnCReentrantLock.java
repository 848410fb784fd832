package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A reentrant lock whose conditions can wait for a predicate to hold.
 */
public class CnCReentrantLock extends ReentrantLock {

    /**
     * Decides whether a waiter may go on.
     */
    public interface Predicate {
        boolean complete(Object o);
    }

    public AwaitableCondition newCondition(Predicate predicate) {
        return new AwaitableCondition(newCondition(), predicate);
    }

    /**
     * A condition of this lock that waits until its predicate holds for an argument. The lock
     * must be held when waiting or signalling.
     */
    public static class AwaitableCondition implements Condition {
        private final Condition condition;
        private final Predicate predicate;

        AwaitableCondition(Condition condition, Predicate predicate) {
            this.condition = condition;
            this.predicate = predicate;
        }

        /**
         * Waits until the predicate holds for the argument.
         */
        public void awaitUntil(Object argument) throws InterruptedException {
            while (!predicate.complete(argument)) {
                condition.await();
            }
        }

        /**
         * Wakes every waiter so that each checks its predicate again.
         */
        public void signalAwaitableConditon() {
            condition.signalAll();
        }

        @Override
        public void await() throws InterruptedException {
            condition.await();
        }

        @Override
        public void awaitUninterruptibly() {
            condition.awaitUninterruptibly();
        }

        @Override
        public long awaitNanos(long nanosTimeout) throws InterruptedException {
            return condition.awaitNanos(nanosTimeout);
        }

        @Override
        public boolean await(long time, TimeUnit unit) throws InterruptedException {
            return condition.await(time, unit);
        }

        @Override
        public boolean awaitUntil(Date deadline) throws InterruptedException {
            return condition.awaitUntil(deadline);
        }

        @Override
        public void signal() {
            condition.signal();
        }

        @Override
        public void signalAll() {
            condition.signalAll();
        }
    }
}
