package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * A first-in first-out work queue whose entries can be drained or replaced by a {@link Filter}.
 * Entries are the executor's tasks; filters that drain see the runnable a task wraps.
 */
public class OrderedBlockingDeque<E> extends LinkedBlockingDeque<Runnable> {

    /**
     * Moves to the collection each entry for which the filter answers true. An entry that a worker
     * takes before it is removed is not moved.
     *
     * @return the number of entries moved
     */
    @SuppressWarnings("unchecked")
    public synchronized int drainToConditonally(Collection<? super E> target, Filter filter) {
        List<Runnable> drained = new ArrayList<>();
        for (Runnable entry : this) {
            Object value = unwrap(entry);
            if (Boolean.TRUE.equals(filter.apply(value))) {
                drained.add(entry);
            }
        }
        int moved = 0;
        for (Runnable entry : drained) {
            if (remove(entry)) {
                target.add((E) unwrap(entry));
                moved++;
            }
        }
        return moved;
    }

    /**
     * Puts in place of each entry the replacement that the filter returns for it (null keeps the
     * entry), keeping the order.
     *
     * @return true if an entry was replaced
     */
    public synchronized boolean replace(Runnable replacement, Filter filter) {
        boolean replaced = false;
        List<Runnable> entries = new ArrayList<>();
        drainTo(entries);
        for (Iterator<Runnable> it = entries.iterator(); it.hasNext(); ) {
            Runnable entry = it.next();
            Object swap = filter.apply(entry);
            if (swap instanceof Runnable) {
                offer((Runnable) swap);
                replaced = true;
            } else {
                offer(entry);
            }
        }
        return replaced;
    }

    /**
     * Synchronized like replace, so a task the executor offers while replace puts the entries back
     * is queued behind them.
     */
    @Override
    public synchronized boolean offer(Runnable entry) {
        return super.offer(entry);
    }

    private static Object unwrap(Runnable entry) {
        if (entry instanceof CnCDependancyExecutor.DependantTask) {
            return ((CnCDependancyExecutor.DependantTask<?>) entry).Runnable();
        }
        return entry;
    }
}
