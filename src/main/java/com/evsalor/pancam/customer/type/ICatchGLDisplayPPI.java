package com.evsalor.pancam.customer.type;

/**
 * Pixel density of the display the renderer draws on; read by the native layer.
 */
public class ICatchGLDisplayPPI {
    private float xdpi;
    private float ydpi;

    public ICatchGLDisplayPPI(float xdpi, float ydpi) {
        this.xdpi = xdpi;
        this.ydpi = ydpi;
    }
}
