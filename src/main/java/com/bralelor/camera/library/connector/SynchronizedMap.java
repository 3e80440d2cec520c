package com.bralelor.camera.library.connector;

import java.util.HashMap;

/**
 * A HashMap whose contents are read and written under one lock field. putValue ignores null
 * values, so a null never replaces an entry. getValue and takeValue return null for a missing key.
 */
public class SynchronizedMap<K, V> {
    private final Boolean lock = Boolean.valueOf(true);
    private HashMap<K, V> map = new HashMap();
    
    public void putValue(K key, V value) {
        synchronized (this.lock) {
            if (value != null) {
                this.map.put(key, value);
            }
        }
    }

    /**
     * Reading and removing happen under one lock, so two threads taking the same key cannot both
     * get its value.
     */
    public V takeValue(K key) {
        synchronized (this.lock) {
            V value = this.map.get(key);
            this.map.remove(key);
            return value;
        }
    }

    public V getValue(K key) {
        synchronized (this.lock) {
            return this.map.get(key);
        }
    }

    public void clearValues() {
        synchronized (this.lock) {
            this.map.clear();
        }
    }

    /**
     * Returns a snapshot copy that callers can read without the lock.
     */
    public HashMap<K, V> copyMap() {
        if (this.map != null) {
            synchronized (this.lock) {
                return new HashMap<>(this.map);
            }
        }
        return null;
    }
}
