/*
 * Base of outgoing requests: subclasses set a payload or a stream, and each request has a lazily
 * made id that, together with its key, decides equality.
 */
package com.bralelor.camera.library.protocol;

import android.text.TextUtils;

import java.io.InputStream;

/**
 * Initiative requests.
 */
abstract class Request implements Protocol.Keyed {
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
        // The id is made on the first read and then reused, so one object keeps one id; e.g. a
        // clock of 1000 ms and a random draw of 0.427 give "1000_427".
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
     * Two {@code Request} objects are equal when their {@code messageName} and {@code requestId},
     * both are not empty, are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Request) {
            Request rhs = (Request) obj;
            // getId fills the id before returning it, so this is never true; only an empty key on
            // either side makes two requests unequal.
            boolean isEmptyId = TextUtils.isEmpty(this.getId()) || TextUtils.isEmpty(rhs.getId());
            boolean isEmptyName = TextUtils.isEmpty(this.getKey()) || TextUtils.isEmpty(rhs.getKey());
            if (!isEmptyId && !isEmptyName) {
                return this.getId().equals(rhs.getId()) && this.getKey().equals(rhs.getKey());
            } else {
                return false;
            }
        }
        // Objects that are not requests fall back to Object's identity comparison.
        return super.equals(obj);
    }

    protected void setStream(InputStream stream) {
        this.stream = stream;
    }
}
