/*
 * Small working replacement for the modified greenDAO the SDK was written against (no registry
 * serves it). Only the members the SDK calls.
 */
package de.greenrobot.dao.identityscope;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Key to entity cache of one DAO. Entities are held weakly, so an entity nobody references any
 * more is read again from its row next time.
 */
public class IdentityScope<K, T> {
    private final Map<Object, Reference<T>> map = new HashMap<Object, Reference<T>>();

    public synchronized T get(K key) {
        Reference<T> ref = map.get(key);
        return ref != null ? ref.get() : null;
    }

    public synchronized void put(K key, T entity) {
        map.put(key, new WeakReference<T>(entity));
    }

    public synchronized void remove(Object key) {
        map.remove(key);
    }

    /** Forgets every entity; the rows stay. */
    public synchronized void clear() {
        map.clear();
    }
}
