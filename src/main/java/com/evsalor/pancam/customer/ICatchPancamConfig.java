/*
 * Exposes stream configuration through a process-wide singleton whose methods pass their arguments
 * straight to static JPancamConfig native calls and return the native result unchanged. No state
 * is kept on the Java side, so each setting lives only in native code, and the getters read it
 * back from there. The two decoder setters differ: they never reach native code.
 */
package com.evsalor.pancam.customer;

import com.evsalor.pancam.core.jni.JPancamConfig;
import com.evsalor.pancam.customer.decoder.ICatchIStreamAudioDecoder;
import com.evsalor.pancam.customer.decoder.ICatchIStreamVideoDecoder;
import com.evsalor.reliant.customer.exception.IchNoSuchPathException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchPermissionDeniedException;

public class ICatchPancamConfig {

    private static ICatchPancamConfig instance = new ICatchPancamConfig();

    private ICatchPancamConfig() {
    }

    public static ICatchPancamConfig getInstance() {
        return instance;
    }

    /**
     * Always throws IchNotSupportedException; the decoder argument is not read.
     */
    public void setVideoDecoder(ICatchIStreamVideoDecoder decoder) throws IchNotSupportedException {
        throw new IchNotSupportedException("This API currently supported by SDK, will coming soon.");
    }

    public void setAudioDecoder(ICatchIStreamAudioDecoder decoder) throws IchNotSupportedException {
        throw new IchNotSupportedException("This API currently supported by SDK, will coming soon.");
    }

    public boolean setPreviewCacheParam(int param, int value) {
        return JPancamConfig.setPreviewCacheParam_Jni(param, value);
    }

    public int getPreviewCacheTime() {
        return JPancamConfig.getPreviewCacheTime_Jni();
    }

    public boolean setSoftwareDecoder(boolean flag) {
        return JPancamConfig.setSoftwareDecoder_Jni(flag);
    }

    public boolean setOutputCodec(int type, int value) {
        return JPancamConfig.setOutputCodec_Jni(type, value);
    }

    /**
     * The path exceptions are declared here, but any raising happens in the native call; this
     * method adds no checks of its own.
     */
    public boolean enableDumpTransportStream(boolean enable, String path)
            throws IchNoSuchPathException, IchPermissionDeniedException {
        return JPancamConfig.enableDumpTransportStream_Jni(enable, path);
    }

    public boolean disableDumpTransportStream(boolean flag) {
        return JPancamConfig.disableDumpTransportStream_Jni(flag);
    }

    public boolean enableRTPOverTCP() {
        return JPancamConfig.enableRTPOverTCP_Jni();
    }

    public boolean disableRTPOverTCP() {
        return JPancamConfig.disableRTPOverTCP_Jni();
    }

    /**
     * Unlike the other setters this returns nothing, so the native outcome is not visible to the
     * caller; getExtHeadCheck reads the current setting back.
     */
    public void setExtHeadCheck(boolean enable) {
        JPancamConfig.setExtHeadCheck_Jni(enable);
    }

    public boolean getExtHeadCheck() {
        return JPancamConfig.getExtHeadCheck_jni();
    }

}
