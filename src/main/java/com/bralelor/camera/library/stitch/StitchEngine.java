package com.bralelor.camera.library.stitch;

import com.velvilix.cpdemo.CommonJNIInterface;

/**
 * Thin wrapper over the native stitcher; the two flags are kept here and passed to every
 * stitchPhoto call.
 */
public class StitchEngine {
    private int purpleEdgeFlag = 0;
    private int gyroFlag = 0;

    private static StitchEngine instance;

    /**
     * The lazy singleton is created under the class lock, so concurrent first calls share one
     * engine.
     */
    public static StitchEngine getInstance() {
        synchronized (StitchEngine.class) {
            if (instance == null) {
                instance = new StitchEngine();
            }
        }
        return instance;
    }

    /**
     * Both switches start off, so stitchPhoto passes 0 for purple-edge removal and gyro
     * calibration until enabled.
     */
    private StitchEngine() {
        setRemovePurpleEdge(false);
        setGyroCalibrate(false);
    }

    /**
     * Stored as 1 or 0 because the native StitchAPic call takes int flags.
     */
    public void setGyroCalibrate(boolean open) {
        if (open) {
            gyroFlag = 1;
        } else {
            gyroFlag = 0;
        }
    }

    public void setRemovePurpleEdge(boolean open) {
        if (open) {
            purpleEdgeFlag = 1;
        } else {
            purpleEdgeFlag = 0;
        }
    }

    /**
     * 释放预览畸变校正buffer
     *
     * @see #initCorrectPreview(String)
     */
    public void releaseCorrectPreview() {
        CommonJNIInterface.ReleaseCorrectPreview();
    }

    /**
     * 释放预览拼接buffer
     *
     * @see #initStitchPreview(String)
     */
    public void releaseStitchPreview() {
        CommonJNIInterface.ReleaseStitchPreview();
    }

    /**
     * 清空解压进度回调函数
     */
    public void clearUnpackProgressCallback() {
        CommonJNIInterface.setUnpackProgressCallback(null);
    }

    /**
     * 释放拼接buffer
     *
     * @see #initStitch(String, String)
     */
    public void releaseStitch() {
        // The progress callback is cleared before the native release, so a late progress report
        // cannot reach a stale listener.
        CommonJNIInterface.setUnpackProgressCallback(null);
        CommonJNIInterface.ReleaseStitch();
    }

    /**
     * 设置预览像素填充为黑色
     */
    public void setPreviewBlackColor() {
        CommonJNIInterface.PreviewOutPutImgSetBlackColor();
    }

    /**
     * 获取so版本号
     */
    public int getSdkVersion() {
        return CommonJNIInterface.MosaicSDKVersion();
    }

    /**
     * 生成res目录下单反拼接图
     *
     * @param resPath    源包路径
     * @param chartPath  目标拼接图全路径
     * @param jsonPath   解压到的json目录
     * @see #chartProgress()
     */
    public int buildChart8k2k(String resPath, String chartPath, String jsonPath, int width, int height, int size) {
        // The preview width and height and the stitched thumbnail width are passed on as given.
        return CommonJNIInterface.JieYaChart8K2K(resPath, chartPath, jsonPath, width, height, size);
    }

    /**
     * 查询拼接图解析进度
     */
    public int chartProgress() {
        return CommonJNIInterface.JieYaChartProgress();
    }

    /**
     * 生成单反2k3k 拼接图
     *
     * @param resPath  源包路径
     * @param dstPath  目标拼接图全路径
     * @param GYROFlag 陀螺仪校准开关
     */
    public int buildChart2k3k(String resPath, String dstPath, int GYROFlag) {
        return CommonJNIInterface.JieYaChart2k3k(resPath, dstPath, GYROFlag);
    }

    /**
     * 初始化拼接预览模块
     *
     * @param previewPath 拼接模块拼接表所在目录
     * @return 0 表示成功
     */
    public int initStitchPreview(String previewPath) {
        return CommonJNIInterface.InitStitchPreview(previewPath);
    }

    /**
     * 初始化拼接模块
     *
     * @param chartPath  标定表所在目录
     * @param resolution 对应分辨率的标定目录
     * @return 0 表示成功
     */
    public int initStitch(String chartPath, String resolution) {
        return CommonJNIInterface.InitStitch(chartPath, resolution);
    }

    /**
     * 全景照片拼接
     *
     * @param scrPath          全景照片原始图片所在目录
     * @param fastStitchModel  快速拼接
     * @param stitchProgressCb 拼接进度回调
     * @return 0 表示成功
     * @see #initStitch(String, String)
     * @see #clearUnpackProgressCallback()
     */
    public int stitchPhoto(String scrPath, boolean fastStitchModel, StitchProgressCallback stitchProgressCb) {
        // The callback is registered before stitching starts so progress from this run reaches it;
        // it stays set until cleared.
        CommonJNIInterface.setUnpackProgressCallback(stitchProgressCb);
        if (fastStitchModel) {
            // Fast mode maps to 1 and normal mode to 0 in the second native argument.
            return CommonJNIInterface.StitchAPic(scrPath, 1, purpleEdgeFlag, gyroFlag);
        } else {
            return CommonJNIInterface.StitchAPic(scrPath, 0, purpleEdgeFlag, gyroFlag);
        }
    }

    /**
     * 查询预览拼接输出的4个宽度
     *
     * @return 4个拼接宽度
     */
    public int[] queryPreviewWidths() {
        // The native call fills this caller-owned array in place; it must hold exactly four
        // entries.
        int[] widths = new int[4];
        CommonJNIInterface.QueryFourWidthOfPreviewStitch(widths);
        return widths;
    }

    /**
     * 手机全景预览拼接
     *
     * @param yuvData 预览图像数据
     * @param scale   输出尺寸档位
     * @return 拼接图数据
     * @see #initStitchPreview(String)
     */
    public byte[] stitchPreview(byte[] yuvData, int scale) {
        return CommonJNIInterface.PreviewIMGStitch(yuvData, scale);
    }

    /**
     * 预览畸变校正初始化
     *
     * @param previewPath 拼接模块拼接表所在目录
     * @return 预览图像的宽高，失败返回 null
     */
    public PreviewSize initCorrectPreview(String previewPath) {
        // Returns null unless the native init returns 0, so a non-null result means the
        // calibration loaded.
        PreviewSize previewSize = null;
        int[] imgWH = new int[2];
        if (CommonJNIInterface.InitCorrectPreview(previewPath, imgWH) == 0) {
            previewSize = new PreviewSize(imgWH[0], imgWH[1]);
        }
        return previewSize;
    }

    /**
     * 预览畸变校正
     *
     * @param src 预览数据
     * @return 校正后的数据
     */
    public byte[] processCorrectPreview(byte[] src) {
        return CommonJNIInterface.CorrectPreviewProcess(src);
    }

    public static class PreviewSize {
        public int width;
        public int height;

        PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 将变形logo图转换为拼接logo原图
     *
     * @param scrPath logo变形图路径
     * @param dstPath 生成拼接logo的路径
     * @param W       全景图宽度
     * @param angle   变形角度
     * @return 0 成功
     */
    public int generateDistortionLogo(String scrPath, String dstPath, int W, int angle) {
        // The angle in degrees is converted to a pixel span of the panorama width: W=8000 and
        // angle=15 gives 8000*15/360 = 333. Integer division truncates, and angle*W can overflow
        // for very large values.
        return CommonJNIInterface.GenBianXingLogoTu(scrPath, dstPath, W, angle * W / 360);
    }

    /**
     * 添加logo到图片上
     *
     * @param input  待添加logo的图片路径
     * @param logo   logo图路径
     * @param output 输出图片路径
     * @return 0 成功
     * @see #generateDistortionLogo(String, String, int, int)
     */
    public int addLogo(String input, String logo, String output) {
        return CommonJNIInterface.ImageAddLogo(input, logo, output);
    }
}
