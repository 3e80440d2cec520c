package com.evsalor.pancam.customer.type;

/**
 * Background colour of the renderer, each channel from 0 to 1; read by the native layer.
 */
public class ICatchGLColor {
    private float red;
    private float green;
    private float blue;
    private float alpha;

    public ICatchGLColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }
}
