package com.bralelor.camera.library.protocol;

import android.text.TextUtils;

import java.io.InputStream;

/**
 * Initiative requests.
 */
abstract class Request2 implements Protocol.Keyed {
    private String requestId;
    private byte[] payload;
    private InputStream stream;


    /*  Accessors  */

    protected void setPayload(byte[] bytes) {
        this.payload = bytes;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public String getId() {
        if (TextUtils.isEmpty(requestId)) {
            // Generate an unique ID.
            requestId = String.valueOf(System.currentTimeMillis()) + "_" + String.valueOf((int) (Math.random() * 1000));
        }
        return requestId;
    }

    public InputStream getStream() {
        return this.stream;
    }

    /**
     * Two {@code Request2} object is equal when their {@code messageName} and {@code requestId},
     * both are not empty, are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Request2) {
            Request2 rhs = (Request2) obj;
            boolean isEmptyId = TextUtils.isEmpty(this.getId()) || TextUtils.isEmpty(rhs.getId());
            boolean isEmptyName = TextUtils.isEmpty(this.getKey()) || TextUtils.isEmpty(rhs.getKey());
            if (!isEmptyId && !isEmptyName) {
                return this.getId().equals(rhs.getId()) && this.getKey().equals(rhs.getKey());
            } else {
                return false;
            }
        }
        return super.equals(obj);
    }

    protected void setStream(InputStream stream) {
        this.stream = stream;
    }
}
