/*
 * Static JNI bindings for the stitching and preview-correction library, plus one Java-side hook
 * for unpack progress. initJNIlib loads native-lib and has to run before any native method here is
 * called; otherwise that call fails with UnsatisfiedLinkError. Progress reaches the single static
 * listener through onUnpackProgress.
 */
package com.velvilix.cpdemo;

import com.bralelor.camera.library.stitch.StitchProgressCallback;

public class CommonJNIInterface {
    /**
     * One listener slot shared by all callers; each setUnpackProgressCallback call replaces it,
     * and null turns progress reporting off.
     */
    private static StitchProgressCallback progressCallback;

    /**
     * System.loadLibrary ignores a repeat load of the same library in the same class loader, so
     * calling this twice is harmless.
     */
    public static void initJNIlib() {
        System.loadLibrary("native-lib");
    }

    // 8K2K拼接
    public static native int JieYaChart8K2K(String calibPath, String chartDir, String previewDir, int width, int height, int size);

    // 拼接进度
    public static native int JieYaChartProgress();

    // 2k3k拼接
    public static native int JieYaChart2k3k(String calibPath, String fileName, int taskIndex);

    public static native int GenBianXingLogoTu(String hztSrcLogoTuPath, String userSrcLogoTuPath, int panoramaWidth, int logoWidth);

    public static native int ImageAddLogo(String inputPath, String logoPath, String outputPath);

    // 释放8k2k拼接相关资源
    public static native void ReleaseStitch();

    public static native int InitStitch(String calibPath, String panoConfigFileDir);

    public static native int StitchAPic(String srcFileDir, int fastMode, int purpleEdgeFlag, int gyroFlag);

    /**************************************************************/
    public static native int methodFirst(String calibPath, int fisheye_num);

    public static native int methodSecond(String fileName, int taskIndex);

    public static native int methodMosaicDemo(String str_InputGreyPath, int mode, int index, int w, int h);

    public static native int MosaicSDKVersion();


    public static native int InitStitchPreview(String panoConfigFileDir);

    public static native void ReleaseStitchPreview();

    public static native byte[] PreviewIMGStitch(byte[] src, int scale);

    public static native void testopenCv();

    public static native void QueryFourWidthOfPreviewStitch(int[] widths);

    public static native int InitCorrectPreview(String calibPath, int[] widthHeight);

    public static native void ReleaseCorrectPreview();

    public static native byte[] CorrectPreviewProcess(byte[] src);

    public static native void testOpticalFlow();

    public static native void PreviewOutPutImgSetBlackColor();

    public static void onUnpackProgress(int progress) {
        // With no listener set, progress values are dropped silently.
        if (progressCallback != null) {
            progressCallback.onProgress(progress);
        }
    }

    public static void setUnpackProgressCallback(StitchProgressCallback callback) {
        progressCallback = callback;
    }
}
