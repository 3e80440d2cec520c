/*
 * Shows still panorama images of a session: output goes either to a native surface named by its
 * context or through a returned GL renderer, and pictures arrive as bitmaps or raw pixel buffers
 * through the update overloads.
 */
package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.gl.ICatchIPancamGL;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.pancam.customer.surface.ICatchISurfaceContext;
import com.evsalor.pancam.customer.type.ICatchGLImage;
import com.evsalor.pancam.customer.type.ICatchGLImageRaw;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchPermissionDeniedException;

/**
 * Shows still panorama images of a session, rendered natively to a surface or through a GL
 * renderer.
 */
public interface ICatchIPancamImage {
    boolean enableRender(ICatchISurfaceContext surfaceContext);

    ICatchIPancamGL enableGLRender();

    ICatchIPancamGL enableGLRender(int renderMode);

    /**
     * Turning rendering off returns a stream provider, and throws for a released session or an
     * operation that is not permitted.
     */
    ICatchIStreamProvider disableRender() throws IchInvalidSessionException, IchPermissionDeniedException;

    /**
     * An image that is rejected raises IchInvalidArgumentException instead of a false result.
     */
    boolean update(ICatchGLImage image) throws IchInvalidArgumentException;

    boolean update(ICatchGLImage image, float factorMove) throws IchInvalidArgumentException;

    /**
     * The raw form carries its own format, width and height with the pixel buffer.
     */
    boolean update(ICatchGLImageRaw image) throws IchInvalidArgumentException;

    boolean update(ICatchGLImageRaw image, float factorMove) throws IchInvalidArgumentException;

    boolean clear();
}
