package com.evsalor.reliant.customer.transport;

/**
 * The link a session is prepared over; the concrete type decides how the native layer connects.
 */
public interface ICatchITransport {
}
