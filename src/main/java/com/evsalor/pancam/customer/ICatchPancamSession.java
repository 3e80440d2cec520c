/*
 * Wraps one native session. The constructor obtains a session ID from native code, prepareSession
 * binds it to a transport and builds the feature objects, and destroySession releases them and the
 * native session. prepareSession must succeed before the getters return non-null features and
 * before standard event listeners can be registered, because that is where the session joins
 * SDKEventHandleAPI's watched set. The static add and delete listener methods keep the Java-side
 * global listener map and the native listener list in step, keyed by session ID.
 */
package com.evsalor.pancam.customer;

import android.os.Build;

import com.evsalor.pancam.core.feature.ICatchPancamControl;
import com.evsalor.pancam.core.feature.ICatchPancamImage;
import com.evsalor.pancam.core.feature.ICatchPancamPreview;
import com.evsalor.pancam.core.feature.ICatchPancamVideoPlayback;
import com.evsalor.pancam.core.jni.JPancamSession;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.core.util.event.CoreEventListener;
import com.evsalor.pancam.core.util.event.SDKEventHandleAPI;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchINETTransport;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchUVCBulkTransport;
import com.evsalor.reliant.customer.transport.ICatchUVCIsoTransport;
import com.evsalor.reliant.customer.transport.ICatchUsbScsiTransport;

public final class ICatchPancamSession {
    /**
     * Assigned once by createSession_Jni and used as the key for every native call and for the
     * event registries.
     */
    private int sessionID;
    private ICatchPancamInfo info;
    private ICatchIPancamControl control;
    private ICatchPancamImage image;
    private ICatchPancamPreview preview;
    private ICatchPancamVideoPlayback videoPlayback;

    private ICatchPancamSession() {
        sessionID = JPancamSession.createSession_Jni();
    }

    public static ICatchPancamSession createSession() {
        return new ICatchPancamSession();
    }

    /**
     * Exposes the raw ID, which the static event-listener methods need as their session argument.
     */
    @Deprecated
    public int getSessionID() {
        return sessionID;
    }

    /**
     * Registers in the Java map first, so a duplicate throws IchListenerExistsException before
     * native code is touched. Native code then gets the wrapping CoreEventListener plus the
     * caller's listener.hashCode() as its key, and the lock flag is passed through unread.
     */
    public static boolean addEventListener(int session, ICatchIPancamListener listener, boolean lock)
            throws IchListenerExistsException
    {
        VrLogger.logI("__event_impl__", "session addEventListener: " + listener);
        CoreEventListener coreEventListener = new CoreEventListener(listener);
        VrLogger.logI("__event_impl__", "session addEventListener(core): " + coreEventListener);
        SDKEventHandleAPI.getInstance().addGlobalEventListener(session, coreEventListener);
        return JPancamSession.addEventListener_Jni(session, coreEventListener, listener.hashCode(), lock);
    }

    /**
     * Native removal runs first, and its result is what gets returned. The Java map is then looked
     * up by listener.hashCode(); if no entry is found, IchListenerNotExistsException is thrown
     * after the native call has already completed.
     */
    public static boolean delEventListener(int session, ICatchIPancamListener listener, boolean lock)
            throws IchListenerNotExistsException
    {
        VrLogger.logI("__event_impl__", "session removeEventListener: " + listener);
        boolean ret = JPancamSession.removeEventListener_Jni(session, listener.hashCode(), lock);
        SDKEventHandleAPI.getInstance().removeGlobalEventListener(session, listener.hashCode());
        return ret;
    }

    /**
     * After the superclass finalizer, the native session is deleted by ID. This runs whenever the
     * garbage collector finalizes the object, whether or not destroySession was called.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        JPancamSession.deleteSession_Jni(sessionID);
    }

    /**
     * Build details are logged first on every call, whether or not preparation then succeeds.
     */
    public boolean prepareSession(ICatchITransport transport,
                                  ICatchGLColor color,
                                  ICatchGLDisplayPPI displayPPI)
            throws IchTransportException {
        VrLogger.logI("SystemInfo", "Model: " + Build.MODEL);
        VrLogger.logI("SystemInfo", "API level: " + Build.VERSION.SDK_INT);
        VrLogger.logI("SystemInfo", "Android version: " + Build.VERSION.RELEASE);

        boolean rc;

        // Each supported transport maps to one native overload. Network transports pass the remote
        // and local IP. ISO transports pass false with vendor ID, product ID and file descriptor.
        // Bulk and SCSI transports pass true with -1 for those three. Any other type, including
        // null, falls to the final branch and throws.
        if (transport instanceof ICatchINETTransport) {
            ICatchINETTransport tp = (ICatchINETTransport) transport;
            String remoteIP = tp.getIpAddress();
            String localIP = tp.getLocalIpAddress();
            rc = JPancamSession.prepareSession_Jni(sessionID, remoteIP, localIP, color, displayPPI);
            if (!rc) {
                return false;
            }
        } else if (transport instanceof ICatchUVCBulkTransport) {
            rc = JPancamSession.prepareSession_Jni(sessionID, true, -1, -1, -1, color, displayPPI);
            if (!rc) {
                return false;
            }
        } else if (transport instanceof ICatchUVCIsoTransport) {
            ICatchUVCIsoTransport tp = (ICatchUVCIsoTransport) transport;
            rc = JPancamSession.prepareSession_Jni(sessionID, false,
                    tp.getVendorID(), tp.getProductID(), tp.getFileDescriptor(), color, displayPPI);
            if (!rc) {
                return false;
            }
        } else if (transport instanceof ICatchUsbScsiTransport) {
            rc = JPancamSession.prepareSession_Jni(sessionID, true, -1, -1, -1, color, displayPPI);
            if (!rc) {
                return false;
            }
        } else {
            throw new IchTransportException("Transport not supported [" + transport + "]");
        }

        // Reached only when native preparation returned true, so after a false return the feature
        // fields keep whatever they held before (null on first use).
        info = new ICatchPancamInfo(sessionID);
        control = new ICatchPancamControl(sessionID);
        image = new ICatchPancamImage(sessionID);
        preview = new ICatchPancamPreview(sessionID, transport);
        videoPlayback = new ICatchPancamVideoPlayback(sessionID, transport);

        // Registering here is what lets addStandardEventListener accept this session ID.
        SDKEventHandleAPI.getInstance().addWatchedSession(sessionID);

        return true;
    }

    /**
     * Features are released before the native session is destroyed, and the watched-session entry
     * is dropped last, taking its standard listeners with it. The method returns true whenever it
     * completes.
     */
    public boolean destroySession() throws IchInvalidSessionException {
        // info and control have no release step and are simply dropped.
        info = null;
        control = null;
        if (image != null) {
            image.releaseResource();
            image = null;
        }
        if (preview != null) {
            preview.releaseResource();
            preview = null;
        }
        if (videoPlayback != null) {
            videoPlayback.releaseResource();
            videoPlayback = null;
        }

        JPancamSession.destroySession_Jni(sessionID);

        SDKEventHandleAPI.getInstance().removeWatchedSession(sessionID);

        return true;
    }

    public ICatchPancamInfo getInfo() {
        return info;
    }

    public ICatchIPancamControl getControl() {
        return control;
    }

    public ICatchIPancamImage getImage() {
        return image;
    }

    public ICatchIPancamPreview getPreview() {
        return preview;
    }

    public ICatchIPancamVideoPlayback getVideoPlayback() {
        return videoPlayback;
    }

}
