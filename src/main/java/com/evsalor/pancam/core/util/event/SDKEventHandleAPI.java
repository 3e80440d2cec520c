/*
 * Keeps per-session event listener registries in one process-wide instance, in two shapes. Global
 * listeners live in global_Listeners as session ID → (listener hash → listener). Standard
 * listeners live in stnd_Listeners as session ID → SessionEventHandle, whose own map is event ID →
 * (listener hash → listener). A session must be registered with addWatchedSession before standard
 * listeners can be added or removed for it, while global listeners need no such step. Both shapes
 * share the same private add and remove helpers, which reject a duplicate add or the removal of an
 * absent entry with an exception.
 */
package com.evsalor.pancam.core.util.event;

import android.util.SparseArray;

import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchListenerExistsException;
import com.evsalor.reliant.customer.exception.IchListenerNotExistsException;

public class SDKEventHandleAPI {
    /**
     * Created eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static SDKEventHandleAPI instance = new SDKEventHandleAPI();
    private SparseArray<SessionEventHandle> stnd_Listeners = new SparseArray<>();

    /**
     * The outer key is the session ID. The inner key is the value of
     * CoreEventListener.getOriginalHashCode on add, matched against the hashCode argument on
     * remove.
     */
    private SparseArray<SparseArray<CoreEventListener>> global_Listeners = new SparseArray<>();

    public static SDKEventHandleAPI getInstance() {
        return instance;
    }

    private SDKEventHandleAPI() {
    }

    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void addGlobalEventListener(int sessionID, CoreEventListener listener)
            throws IchListenerExistsException {
        __add_event_listener(sessionID, listener, global_Listeners);
    }

    public void removeGlobalEventListener(int sessionID, int hashCode) throws IchListenerNotExistsException {
        __remove_event_listener(sessionID, hashCode, global_Listeners);
    }

    /**
     * Always returns true. Putting a new handle for an ID that is already watched replaces the old
     * handle and drops every standard listener it held.
     */
    public boolean addWatchedSession(int sessionID) {
        SessionEventHandle handle = new SessionEventHandle();
        stnd_Listeners.put(sessionID, handle);
        return true;
    }

    /**
     * Removing the handle also discards all standard listeners of that session. An unknown ID is
     * ignored and true is still returned.
     */
    public boolean removeWatchedSession(int sessionID) {
        stnd_Listeners.remove(sessionID);
        return true;
    }

    /**
     * Throws IchInvalidSessionException unless addWatchedSession ran for this session and
     * removeWatchedSession has not run since. The log line is written only after the add
     * succeeded.
     */
    public boolean addStandardEventListener(int session, int eventID, CoreEventListener listener)
            throws IchInvalidSessionException, IchListenerExistsException {
        SessionEventHandle handle = stnd_Listeners.get(session);
        if (handle == null) {
            throw new IchInvalidSessionException();
        }

        handle.addListener(eventID, listener);
        VrLogger.logI("__session_event_api__",
                "__event_impl__, add standard listener, eventID: "
                        + eventID + " , session: " + session + " , listener" + listener);
        return true;
    }

    public boolean removeStandardEventListener(int session, int eventID, int hashCode)
            throws IchInvalidSessionException, IchListenerNotExistsException {
        SessionEventHandle handle = stnd_Listeners.get(session);
        if (handle == null) {
            throw new IchInvalidSessionException();
        }

        handle.removeListener(eventID, hashCode);
        VrLogger.logI("__session_event_api__",
                "__event_impl__, remove standard listener, eventID: "
                        + eventID + " , session: " + session + " , hashCode" + hashCode);
        return true;
    }

    /**
     * Creates and stores an empty inner map on first access, so a lookup for an unseen key leaves
     * an empty entry behind, even when called from the remove path.
     */
    private SparseArray<CoreEventListener> __get_core_listeners_map(
            int session, SparseArray<SparseArray<CoreEventListener>> listeners) {
        SparseArray<CoreEventListener> map = listeners.get(session);
        if (map == null) {
            map = new SparseArray<>();
            listeners.put(session, map);
        }
        return map;
    }

    /**
     * Keys the inner map by listener.getOriginalHashCode(). A second listener with the same value
     * throws IchListenerExistsException and leaves the first one in place.
     */
    private void __add_event_listener(int key, CoreEventListener listener,
                                      SparseArray<SparseArray<CoreEventListener>> listeners)
            throws IchListenerExistsException {
        SparseArray<CoreEventListener> map = __get_core_listeners_map(key, listeners);
        CoreEventListener existing = map.get(listener.getOriginalHashCode());
        if (existing != null) {
            throw new IchListenerExistsException();
        }
        map.put(listener.getOriginalHashCode(), listener);

        VrLogger.logI("__session_event__", "__event_impl__, __add_event_listener: [ "
                + key + ":" + listener.getOriginalHashCode() + ":" + listeners + "]");
    }

    /**
     * Removal is by key alone, so any listener stored under hashCode is dropped. If none is stored
     * there, IchListenerNotExistsException is thrown and no listener is removed.
     */
    private void __remove_event_listener(int key, int hashCode,
                                         SparseArray<SparseArray<CoreEventListener>> listeners)
            throws IchListenerNotExistsException {
        SparseArray<CoreEventListener> map = __get_core_listeners_map(key, listeners);
        CoreEventListener listener = map.get(hashCode);
        if (listener == null) {
            throw new IchListenerNotExistsException();
        }
        map.remove(hashCode);

        VrLogger.logI("__session_event__", "__event_impl__, __remove_event_listener: [ "
                + key + ":" + hashCode + ":" + listeners + "]");
    }

    /**
     * Declared as a non-static inner class so it can reuse the outer instance's private helpers;
     * here the helpers' key is the event ID rather than a session ID.
     */
    class SessionEventHandle{
        private SparseArray<SparseArray<CoreEventListener>> listeners = new SparseArray<>();

        SessionEventHandle() {
        }

        void addListener(int eventID, CoreEventListener listener)
                throws IchListenerExistsException {
            __add_event_listener(eventID, listener, listeners);
        }

        void removeListener(int eventID, int hashCode)
                throws IchListenerNotExistsException {
            __remove_event_listener(eventID, hashCode, listeners);
        }
    }

}
