package com.google.android.exoplayer2.util;

import java.util.PriorityQueue;

/** Stand-in for ExoPlayer 2.8's PriorityTaskManager (not served): the priorities of running tasks. */
public final class PriorityTaskManager {
    private final PriorityQueue<Integer> queue = new PriorityQueue<>();

    public synchronized void add(int priority) {
        queue.add(priority);
    }

    public synchronized void remove(int priority) {
        queue.remove(priority);
    }
}
