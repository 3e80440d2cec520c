package com.evsalor.pancam.core.util.event;

import com.evsalor.pancam.customer.ICatchIPancamListener;

/**
 * Wraps a customer listener for registration; it is keyed by the wrapped listener's hash code, so
 * removal by that listener finds this wrapper.
 */
public class CoreEventListener {
    private ICatchIPancamListener listener;

    public CoreEventListener(ICatchIPancamListener listener) {
        this.listener = listener;
    }

    public int getOriginalHashCode() {
        return listener.hashCode();
    }
}
