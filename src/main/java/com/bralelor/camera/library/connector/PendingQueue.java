/*
 * A thread-safe list of distinct, non-null items kept in insertion order, where each method locks
 * on the queue itself. Adding null, or an item already present by equals, does nothing. Removing
 * an absent item also does nothing.
 */
package com.bralelor.camera.library.connector;

import java.util.ArrayList;

public class PendingQueue<T> {
    private ArrayList<T> items = new ArrayList();
    
    public synchronized void addItem(T obj) {
        if (obj != null) {
            if (!this.items.contains(obj)) {
                this.items.add(obj);
            }
        }
    }

    public synchronized void removeItem(T obj) {
        if (obj != null) {
            if (this.items.contains(obj)) {
                this.items.remove(obj);
            }
        }
    }

    public synchronized int size() {
        return this.items.size();
    }

    /**
     * An index at or past the end gives null, while a negative one reaches ArrayList.get and
     * throws.
     */
    public synchronized T getItem(int index) {
        if (index < this.items.size()) {
            return this.items.get(index);
        }
        return null;
    }

    /**
     * The copy lets callers iterate without holding the lock.
     */
    public synchronized ArrayList<T> copyItems() {
        return new ArrayList(this.items);
    }

    public synchronized void clearItems() {
        this.items.clear();
    }
}
