package com.evsalor.reliant.customer.transport;

/**
 * USB video class camera read through isochronous transfers on an opened USB device.
 */
public class ICatchUVCIsoTransport implements ICatchITransport {
    private int vendorID;
    private int productID;
    private int fileDescriptor;

    public ICatchUVCIsoTransport(int vendorID, int productID, int fileDescriptor) {
        this.vendorID = vendorID;
        this.productID = productID;
        this.fileDescriptor = fileDescriptor;
    }

    public int getVendorID() {
        return vendorID;
    }

    public int getProductID() {
        return productID;
    }

    public int getFileDescriptor() {
        return fileDescriptor;
    }
}
