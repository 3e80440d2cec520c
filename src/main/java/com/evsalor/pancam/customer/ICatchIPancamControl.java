/*
 * Lets a caller attach and detach a listener for one numeric event type of a session; each method
 * reports an unknown or released session by exception.
 */
package com.evsalor.pancam.customer;

import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;

/**
 * Registers listeners for one event type of a session.
 */
public interface ICatchIPancamControl {
    /**
     * Adding the same listener twice for a type throws.
     */
    void addEventListener(int type, ICatchIPancamListener listener)
            throws IchListenerExistsException, IchInvalidSessionException;

    void removeEventListener(int type, ICatchIPancamListener listener)
            throws IchListenerNotExistsException, IchInvalidSessionException;
}
