/*
 * Stand-in for the vendor's native video-playback engine of a session. Without the native library
 * there is no playback stream, so there is nothing to release.
 */
package com.evsalor.pancam.core.feature;

import com.evsalor.pancam.customer.ICatchIPancamVideoPlayback;
import com.evsalor.reliant.customer.transport.ICatchITransport;

public class ICatchPancamVideoPlayback implements ICatchIPancamVideoPlayback {
    public ICatchPancamVideoPlayback(int sessionID, ICatchITransport transport) {
    }

    public void releaseResource() {
    }
}
