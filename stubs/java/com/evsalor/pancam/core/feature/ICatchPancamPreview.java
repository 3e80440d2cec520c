/*
 * Stand-in for the vendor's native live-preview engine of a session. Without the native library
 * there is no preview stream, so there is nothing to release.
 */
package com.evsalor.pancam.core.feature;

import com.evsalor.pancam.customer.ICatchIPancamPreview;
import com.evsalor.reliant.customer.transport.ICatchITransport;

public class ICatchPancamPreview implements ICatchIPancamPreview {
    public ICatchPancamPreview(int sessionID, ICatchITransport transport) {
    }

    public void releaseResource() {
    }
}
