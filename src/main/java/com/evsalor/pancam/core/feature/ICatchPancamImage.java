/*
 * Controls how one session's panorama image is rendered and fed with pictures through JPancamImage
 * native calls. There are two render paths, direct rendering to a surface and GL rendering through
 * a held ICatchPancamGL, and switching either one on first releases any GL renderer already held.
 * Pictures arrive as Android bitmaps or as raw buffers with a format code. The enable methods
 * print native exceptions and report failure as false or null instead of throwing.
 */
package com.evsalor.pancam.core.feature;

import android.graphics.Bitmap;

import com.evsalor.pancam.core.feature.gles.ICatchPancamGL;
import com.evsalor.pancam.core.jni.JPancamImage;
import com.evsalor.pancam.customer.ICatchIPancamImage;
import com.evsalor.pancam.customer.gl.ICatchIPancamGL;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.pancam.customer.surface.ICatchISurfaceContext;
import com.evsalor.pancam.customer.type.ICatchGLImage;
import com.evsalor.pancam.customer.type.ICatchGLImageRaw;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchPermissionDeniedException;

import java.nio.ByteBuffer;


public final class ICatchPancamImage implements ICatchIPancamImage {

    private int sessionID;

    /**
     * Set by enableGLRender when native code returns a non-negative ID. It is null before that and
     * after a failed attempt.
     */
    private ICatchPancamGL pancamGL;
    public ICatchPancamImage(int sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * Frees the GL renderer's resources, if one is held, without calling release() or clearing the
     * field.
     */
    public void releaseResource(){
        if(pancamGL != null){
            pancamGL.releaseResource();
        }
    }
    @Override
    public boolean enableRender(ICatchISurfaceContext surfaceContext) {
        try {
            // A failure in release() is only printed, so releaseResource() still runs before the
            // surface is attached.
            if(pancamGL != null){
                try {
                    pancamGL.release();
                }catch (Exception e){
                    e.printStackTrace();
                }
                pancamGL.releaseResource();
            }
            return JPancamImage.enableRender_Jni(sessionID, surfaceContext.getSurfaceID());
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        } catch (IchInvalidArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }



    @Override
    public ICatchIPancamGL enableGLRender() {
        return enableGLRender(1);
    }

    @Override
    public ICatchIPancamGL enableGLRender(int renderMode) {
        // The old renderer is released and dropped before the native call, so on a negative ID or
        // an exception this returns null rather than the previous instance.
        if(pancamGL != null){
            try {
                pancamGL.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pancamGL.releaseResource();
            pancamGL = null;
        }
        try {
            int pancamGLID = JPancamImage.enableGLRender_Jni(sessionID, renderMode);
            if(pancamGLID >= 0){
                pancamGL = new ICatchPancamGL(pancamGLID);
            }
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        } catch (IchInvalidArgumentException e) {
            e.printStackTrace();
        }
        return pancamGL;
    }

    @Override
    public ICatchIStreamProvider disableRender() throws IchInvalidSessionException, IchPermissionDeniedException {
        // This implementation has no stream provider to return, so the call always fails.
        throw  new IchPermissionDeniedException("this operation not supported.");
    }

    @Override
    public boolean update(ICatchGLImage image) throws IchInvalidArgumentException {
        return update(image,0.f);
    }

    @Override
    public boolean update(ICatchGLImage image,float factorMove) throws IchInvalidArgumentException {
        if(image == null || image.getPicture() == null){
            throw new IchInvalidArgumentException("The image should not null.");
        }
        Bitmap picture = image.getPicture();
        // The whole bitmap is copied into a heap buffer at 4 bytes per pixel, matching format 149
        // and the length passed on; a bitmap in another configuration is converted first.
        if (picture.getConfig() != Bitmap.Config.ARGB_8888) {
            picture = picture.copy(Bitmap.Config.ARGB_8888, false);
        }
        int length = picture.getByteCount();
        ByteBuffer byteBuffer = ByteBuffer.allocate(length);
        picture.copyPixelsToBuffer(byteBuffer);
        byte[] buffer = byteBuffer.array();
        int format = 149;
        // The length passed is width*height*4, for example 1920*960*4 = 7,372,800 bytes for a
        // 1920x960 picture, which matches the packed size that VrImageRAW computes for format 149.
        return JPancamImage.update_Jni(sessionID,format,picture.getWidth(),picture.getHeight(),buffer,picture.getWidth()*picture.getHeight()*4,factorMove);
    }

    @Override
    public boolean update(ICatchGLImageRaw image) throws IchInvalidArgumentException {
        return update(image,0.f);
    }

    @Override
    public boolean update(ICatchGLImageRaw image,float factorMove) throws IchInvalidArgumentException {
        if(image == null){
            throw new IchInvalidArgumentException("The image should not null.");
        }
        // The length is computed as width*height*4 whatever format the raw image reports, and that
        // format is passed through unchanged.
        int length = image.getImageW()*image.getImageH()*4;
        int format = image.getFormat();
        return JPancamImage.update_Jni(sessionID,format,image.getImageW(),image.getImageH(),image.getBuffer(),length,factorMove);
    }

    @Override
    public boolean clear() {
        return JPancamImage.clear_Jni(sessionID);
    }


}
