package com.evsalor.pancam.customer.type;

import android.graphics.Bitmap;

/**
 * A panorama picture held as a bitmap.
 */
public class ICatchGLImage {
    private Bitmap picture;

    public ICatchGLImage(Bitmap picture) {
        this.picture = picture;
    }

    public Bitmap getPicture() {
        return picture;
    }
}
