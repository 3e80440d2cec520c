/*
 * Stand-in for the vendor's native OpenGL panorama renderer. Nothing is rendered: every call
 * reports failure and there is no view transform.
 */
package com.evsalor.pancam.core.feature.gles;

import com.evsalor.pancam.customer.gl.ICatchIPancamGL;
import com.evsalor.pancam.customer.gl.ICatchIPancamGLTransform;
import com.evsalor.pancam.customer.surface.ICatchISurfaceContext;

public class ICatchPancamGL implements ICatchIPancamGL {
    public ICatchPancamGL(int pancamGLID) {
    }

    public void releaseResource() {
    }

    @Override
    public boolean setSurface(int surfaceId, ICatchISurfaceContext surfaceContext) {
        return false;
    }

    @Override
    public boolean removeSurface(int surfaceId, ICatchISurfaceContext surfaceContext) {
        return false;
    }

    @Override
    public boolean init(int panoramaType) {
        return false;
    }

    @Override
    public boolean init() {
        return false;
    }

    @Override
    public boolean changePanoramaType(int panoramaType) {
        return false;
    }

    @Override
    public boolean setFormat(int index, int w, int h) {
        return false;
    }

    @Override
    public boolean clearFormat() {
        return false;
    }

    @Override
    public boolean release() {
        return false;
    }

    @Override
    public ICatchIPancamGLTransform getPancamGLTransform() {
        return null;
    }
}
