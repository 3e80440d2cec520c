package com.evsalor.reliant.customer.transport;

/**
 * USB video class camera read through bulk transfers.
 */
public class ICatchUVCBulkTransport implements ICatchITransport {
}
