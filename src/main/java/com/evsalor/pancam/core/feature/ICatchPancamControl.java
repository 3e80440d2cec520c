/*
 * Registers and unregisters pancam event listeners for one session in two places, the Java-side
 * SDKEventHandleAPI and the native layer. Adding wraps the listener in a CoreEventListener,
 * registers the wrapper in Java first and then passes it to native code along with the listener's
 * hashCode. Removal runs in the reverse order and identifies the listener only by that hashCode.
 */
package com.evsalor.pancam.core.feature;

import com.evsalor.pancam.core.jni.JPancamControl;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.event.CoreEventListener;
import com.evsalor.pancam.core.util.event.SDKEventHandleAPI;
import com.evsalor.pancam.customer.ICatchIPancamControl;
import com.evsalor.pancam.customer.ICatchIPancamListener;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;


public class ICatchPancamControl implements ICatchIPancamControl {

    private int sessionID;

    public ICatchPancamControl(int sessionID) {
        this.sessionID = sessionID;
    }

    public void addEventListener(final int type, final ICatchIPancamListener listener)
            throws IchListenerExistsException, IchInvalidSessionException {
        VrLogger.logI("__event_impl__", "control addEventListener: "+listener);
        CoreEventListener coreEventListener = new CoreEventListener(listener);
        VrLogger.logI("__event_impl__", "control addEventListener(core): "+coreEventListener);
        SDKEventHandleAPI.getInstance().addStandardEventListener(sessionID, type, coreEventListener);
        // The caller's hashCode is the identifier native code keeps for this registration.
        JPancamControl.addEventListener_Jni(sessionID, type, coreEventListener, listener.hashCode());
    }

    public void removeEventListener(final int type, final ICatchIPancamListener listener)
            throws IchListenerNotExistsException, IchInvalidSessionException {
        VrLogger.logI("__event_impl__", "control removeEventListener: "+listener);
        // Because removal matches on hashCode, the listener object passed here must report the
        // same hash code it had when it was added.
        JPancamControl.removeEventListener_Jni(sessionID, type, listener.hashCode());
        SDKEventHandleAPI.getInstance().removeStandardEventListener(sessionID, type, listener.hashCode());
    }

}
