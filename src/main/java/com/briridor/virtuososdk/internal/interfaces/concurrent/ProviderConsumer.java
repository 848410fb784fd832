/*
 * Runs a fixed pool of consumer tasks, each draining its own unbounded queue, and hands out
 * integer handles so that one producer at a time feeds one consumer. A producer calls requestQueue
 * to take a free handle, put to enqueue data for that handle's consumer, hasTasks to see whether
 * entries are still waiting, and releaseQueue to return the handle. Release shuts everything down.
 * It stops new data, gives -1 to any waiting or later requester, and sends each consumer a marker
 * that ends its loop after the entries ahead of it. isReleased reports when all consumers have
 * stopped and the executor has terminated.
 */
package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProviderConsumer {


    private ProviderConsumer() {
    }

    /**
     * Supplies an object for a producer to fill; the queue manager implements it by building a
     * fresh Data through its data builder.
     */
    public interface IConsumableObjectProvider< T > {

        T dataHolder();

    }

    public interface IBuilder< T > {
        T build();
    }

    public interface IConsumable< T extends IConsumable.IConsumableData< Data >, Data > {

        public interface IConsumableData< Data > {
            Data data();
        }

        void Consume(T data);

    }

    public static final class ProviderConsumerQueueMgr<T extends IConsumable.IConsumableData< Data >, Data> implements IConsumableObjectProvider {

        /**
         * Orders releaseQueue against Release: either the handle is returned before Release clears
         * the pool, or releaseQueue sees released set and drops it, so a real handle never lands
         * among the -1 values.
         */
        final Object lock = new Object();

        /**
         * Entry in a consumer's queue; release marks the end-of-stream marker, which carries no
         * data.
         */
        private abstract class QueueEntry {

            final T data;
            final boolean release;

            protected QueueEntry(T data, boolean release) {
                this.data = data;
                this.release = release;
            }

        }

        private class DataEntry extends QueueEntry {

            public DataEntry(T data) {
                super(data, false);
            }
        }

        private class ReleaseEntry extends QueueEntry {

            public ReleaseEntry() {
                super(null, true);
            }
        }

        final AtomicInteger activeCount;
        /**
         * Pool of idle handles 0 to num_writers-1, bounded at num_writers so each handle fits
         * once; after Release it holds one -1 per consumer instead.
         */
        final LinkedBlockingQueue< Integer > freeHandles;
        final ProviderConsumerQueueMgr< T, Data >.ConsumerThread[] consumers;
        final IBuilder< IConsumable< T , Data> > consumableBuilder;
        final IBuilder< Data > dataBuilder;
        final int maxBufferCount;
        final ExecutorService executor;
        private AtomicBoolean released = new AtomicBoolean(false);

        private class ConsumerThread implements Runnable {

            final IConsumable< T , Data > consumable;
            final LinkedBlockingQueue<ProviderConsumerQueueMgr<T, Data>.QueueEntry> queue;
            /**
             * Cleared when run returns, either on the release marker or on interruption;
             * isReleased reads it.
             */
            boolean running = true;

            public ConsumerThread(IConsumable< T , Data > consumable, LinkedBlockingQueue<ProviderConsumerQueueMgr<T, Data>.QueueEntry> queue) {
                this.consumable = consumable;
                this.queue = queue;
            }

            public void enqueue(ProviderConsumerQueueMgr<T, Data>.QueueEntry data) throws InterruptedException {
                // after release only the release marker is accepted
                if (released.get() && !data.release) {
                    return;
                }
                // The queue has no capacity bound, so put does not wait for space.
                queue.put(data);
            }

            public boolean hasPending() {
                return queue.size() > 0;
            }

            @Override
            public void run() {
                try {
                    // Entries are taken in FIFO order, so data enqueued before the release marker
                    // is still consumed; take blocks while the queue is empty.
                    ProviderConsumerQueueMgr<T, Data>.QueueEntry entry = queue.take();
                    while (!entry.release) {
                        consumable.Consume(entry.data);
                        entry = queue.take();
                    }
                } catch (InterruptedException ex) {
                    // On interruption the loop ends without consuming what remains in the queue.
                    ex.printStackTrace();
                }
                running = false;
            }

        }

        /**
         * Returns a free handle, or -1 once Release has been called; the caller passes the result
         * to put, hasTasks and releaseQueue, and each of these ignores -1.
         */
        public Integer requestQueue() throws InterruptedException {
            synchronized (lock) {
                if (released.get()) return -1;
            }
            // take blocks until some caller returns a handle or Release hands out -1. The lock is
            // not held while it waits, so releaseQueue and Release can run.
            return this.freeHandles.take();
        }

        public void releaseQueue(int id) throws InterruptedException {
            synchronized (lock) {
                if (released.get() || id == -1) return;
                this.freeHandles.put(id);
            }
        }

        /**
         * Data for handle -1 or after release is dropped; otherwise it goes to the consumer that
         * owns this handle.
         */
        public void put(int id, T data) throws InterruptedException {
            if (released.get() || id == -1) return;
            this.consumers[id].enqueue(new DataEntry(data));
        }

        public boolean hasTasks(int id) {
            if (id == -1) return false;
            return this.consumers[id].hasPending();
        }

        public ProviderConsumerQueueMgr(int num_writers, int max_buffer_size, int max_mem_usage_for_buffers,
                                        IBuilder< IConsumable< T, Data> > consumable_builder,
                                        IBuilder< Data > data_builder) {

            this.consumableBuilder = consumable_builder;
            this.dataBuilder = data_builder;
            // Integer division, so 1000 and 300 give 3 buffers; a max_buffer_size of zero throws
            // ArithmeticException here.
            this.maxBufferCount = max_mem_usage_for_buffers / max_buffer_size;
            this.activeCount = new AtomicInteger(0);
            this.freeHandles = new LinkedBlockingQueue<>(num_writers);
            consumers = new ProviderConsumerQueueMgr.ConsumerThread[num_writers];
            this.executor = Executors.newFixedThreadPool(num_writers, new CnCThreadFactory("consumers"));
            for (int i = 0; i < num_writers; i++) {
                try {
                    // Each index becomes both a free handle and the slot of the consumer it
                    // selects, so handle i always addresses consumers[i].
                    this.freeHandles.put(i);
                    consumers[i] = new ConsumerThread(consumable_builder.build(),
                            new LinkedBlockingQueue<>());
                    executor.execute(consumers[i]);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    break;
                }
            }
        }

        public void Release() {
            released.set(true);
            try {
                synchronized (lock) {
                    // Clearing first leaves room for num_writers -1 values in the bounded pool; a
                    // requester already blocked in take receives one of them.
                    this.freeHandles.clear();
                    for (ConsumerThread consumer : consumers) {
                        this.freeHandles.put(-1);
                        consumer.enqueue(new ReleaseEntry());
                    }
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // shutdown accepts no new tasks but lets each consumer finish the entries ahead of its
            // release marker.
            executor.shutdown();
        }

        /**
         * True only after Release, once every consumer has left its loop and the executor has
         * terminated.
         */
        public boolean isReleased() {
            for (ConsumerThread consumer : consumers) {
                if (consumer.running) return false;
            }
            return released.get() && executor.isTerminated();
        }

        @Override
        public Data dataHolder() {
            return dataBuilder.build();
        }

    }

}
