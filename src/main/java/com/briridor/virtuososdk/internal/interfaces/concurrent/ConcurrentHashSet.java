/*
 * Backs a Set with a ConcurrentHashMap key set, so adds, removes and lookups from several threads
 * need no outside lock, while AbstractSet builds the remaining set operations on these five
 * methods.
 */
package com.briridor.virtuososdk.internal.interfaces.concurrent;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A set that may be read and changed from several threads.
 */
public class ConcurrentHashSet<E> extends AbstractSet<E> {
    private final Set<E> set = ConcurrentHashMap.newKeySet();

    @Override
    public boolean add(E e) {
        return set.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return set.remove(o);
    }

    @Override
    public boolean contains(Object o) {
        return set.contains(o);
    }

    @Override
    public Iterator<E> iterator() {
        // Weakly consistent: it never throws ConcurrentModificationException and may or may not
        // show changes made during iteration.
        return set.iterator();
    }

    @Override
    public int size() {
        return set.size();
    }
}
