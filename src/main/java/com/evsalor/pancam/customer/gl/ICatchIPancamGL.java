package com.evsalor.pancam.customer.gl;

import com.evsalor.pancam.customer.exception.IchGLAlreadyInitedException;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLNotInitedException;
import com.evsalor.pancam.customer.exception.IchGLPanoramaTypeNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLSurfaceAlreadySetException;
import com.evsalor.pancam.customer.exception.IchGLSurfaceNotSetException;
import com.evsalor.pancam.customer.surface.ICatchISurfaceContext;
import com.evsalor.reliant.customer.exception.IchDeprecatedException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;

/**
 * Lifecycle of a panorama renderer: init must come first, then surfaces and formats are set, and
 * release ends it; calls made out of order throw the matching not-inited or already-inited
 * exception.
 */
public interface ICatchIPancamGL {

    /**
     * Sets a surface to render the frame.
     *
     * @param surfaceId the id of surface.
     * @param surfaceContext the object to be especially determined by user.
     * @return the boolean result.
     * @throws IchGLNotInitedException Failed to operate ICatchPancamGL instance,
     *                                 because this instance is not yet inited.
     */
    boolean setSurface(int surfaceId, ICatchISurfaceContext surfaceContext)
            throws IchGLNotInitedException, IchGLSurfaceAlreadySetException, IchDeprecatedException;


    /**
     * Removes a surface from being rendered.
     *
     * @param surfaceId the id of surface.
     * @param surfaceContext the object to be especially determined by user.
     * @return the boolean result.
     * @throws IchGLNotInitedException Failed to operate ICatchPancamGL instance,
     *                                 because this instance is not yet inited.
     * @throws IchGLSurfaceNotSetException Current surface has not been set in advance.
     */
    boolean removeSurface(int surfaceId, ICatchISurfaceContext surfaceContext)
            throws IchGLNotInitedException, IchGLSurfaceNotSetException, IchDeprecatedException;


    /**
     * Inits a ICatchPancamGL instance.
     *
     * @return the boolean result.
     * @throws IchGLPanoramaTypeNotSupportedException Current panorama type is not supported.
     * @throws IchGLAlreadyInitedException This instance has been inited.
     */
    @Deprecated
    boolean init(int panoramaType)
            throws IchGLPanoramaTypeNotSupportedException, IchGLAlreadyInitedException, IchDeprecatedException;


    /**
     * Inits a ICatchPancamGL instance.
     *
     * @return the boolean result.
     * @throws IchGLPanoramaTypeNotSupportedException Current panorama type is not supported.
     * @throws IchGLAlreadyInitedException This instance has been inited.
     */
    boolean init()
            throws IchGLPanoramaTypeNotSupportedException, IchGLAlreadyInitedException, IchDeprecatedException;


    /**
     * Changes panoramic type.
     *
     * @param panoramaType the type user set.
     * @return the boolean result.
     * @throws IchGLPanoramaTypeNotSupportedException Current panorama type is not supported.
     * @throws IchGLNotInitedException Failed to operate ICatchPancamGL instance,
     *                                 because this instance is not yet inited.
     * @throws IchInvalidArgumentException Illegal argument to operate ICatchPancamGL.
     */
    boolean changePanoramaType(int panoramaType)
            throws IchGLPanoramaTypeNotSupportedException, IchGLNotInitedException, IchInvalidArgumentException;


    /**
     * Inits format and the boolean result is returned.
     *
     * @param index the index of video stream.
     * @param w the video width.
     * @param h the video height.
     * @return the boolean result.
     * @throws IchGLNotInitedException Failed to operate ICatchPancamGL instance,
     *                                 because this instance is not yet inited.
     * @throws IchGLFormatNotSupportedException This type of format is not supported.
     */
    boolean setFormat(int index, int w, int h)
            throws IchGLFormatNotSupportedException, IchGLNotInitedException, IchDeprecatedException;


    /**
     * Clears output format.
     *
     * @throws IchGLNotInitedException Failed to operate ICatchPancamGL instance,
     *                                 because this instance is not yet inited.
     */
    boolean clearFormat() throws IchGLNotInitedException, IchDeprecatedException;


    /**
     * Releases a ICatchPancamGL instance.
     *
     * @throws IchGLNotInitedException Failed to operate ICatchPancamGL instance,
     *                                 because this instance is not yet inited.
     */
    boolean release() throws IchGLNotInitedException, IchDeprecatedException;


    /**
     * Gives the transform controller of this renderer; it may throw IchDeprecatedException like
     * the other members here.
     */
    ICatchIPancamGLTransform getPancamGLTransform()
            throws IchDeprecatedException;

}
