/*
 * Lazily created singleton that gives the application context ContextProvider captured at startup.
 */
package com.lannotix.panorama.data.GlobalApp;

import android.content.Context;

import com.lannotix.panorama.ContextProvider;

public class GlobalInfo {
    private static GlobalInfo instance;

    public static synchronized GlobalInfo getInstance() {
        if (instance == null) {
            instance = new GlobalInfo();
        }
        return instance;
    }

    public Context getCurrentApp() {
        // ContextProvider.get() is null until the provider's onCreate has run, so this only works
        // after that point.
        return ContextProvider.get().getContext();
    }
}
