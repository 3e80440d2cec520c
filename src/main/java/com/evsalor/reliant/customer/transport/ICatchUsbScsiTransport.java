package com.evsalor.reliant.customer.transport;

/**
 * Camera attached as a USB mass-storage (SCSI) device.
 */
public class ICatchUsbScsiTransport implements ICatchITransport {
}
