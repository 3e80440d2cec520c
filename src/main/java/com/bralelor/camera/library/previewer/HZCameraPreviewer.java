/*
 * GLSurfaceView that insists on OpenGL ES 2.0, installs an HZGLFrameRenderer that draws only when
 * asked, and ties the stream reader to the view lifecycle: onResume starts reading, onPause stops
 * it. Frame callbacks set on the view are pushed down to the renderer, which holds the ones
 * actually used.
 */
package com.bralelor.camera.library.previewer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * 基于GLSurfaceView封装的视图类
 * 用于直接添加到Layout布局使用
 */
public class HZCameraPreviewer extends GLSurfaceView {
    // 帧回调
    private HZIFrameCallback frameCallback;

    /**
     * Built in initRenderer, which every constructor calls, so it is non-null once construction
     * finishes.
     */
    private HZGLFrameRenderer renderer;

    public HZCameraPreviewer(Context context) {
        super(context);

        this.initRenderer();
    }

    public HZCameraPreviewer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initRenderer();
    }

    public HZCameraPreviewer(Context context, HZIFrameCallback callback) {
        super(context);

        // The renderer is built here with a still-null frameCallback; the setFrameCallback call
        // below then pushes the real one to it.
        this.initRenderer();

        this.setFrameCallback(callback);
    }

    private boolean initRenderer() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0 and
        // 0x30000 also passes.
        boolean es2 = (configurationInfo.reqGlEsVersion >= 0x20000);
        if (!es2) {
            throw new RuntimeException("HZCameraPreviewer just support GLES 2.0 or later version.");
        }

        setEGLContextClientVersion(2);
        // Set the Renderer for drawing on the GLSurfaceView
        this.renderer = new HZGLFrameRenderer(this.frameCallback);
        setRenderer(this.renderer);
        // Render the view only when there is a frame to be drawn
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        this.renderer.stopReading();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.renderer.startReading();
    }

    // 释放预览渲染资源
    public void releasePreview() {
        // Frees only native render resources; it does not stop reading, which onPause does.
        this.renderer.release();
    }

    // 设置视频流裸数据回调监听
    public void setFrameCallback(HZIFrameCallback callback) {
        this.frameCallback = callback;

        if (null != this.renderer) {
            this.renderer.setFrameCallback(this.frameCallback);
        }
    }

    // 设置视频流标定后的裸数据回调监听
    public void setCalibratedFrameCallback(HZICalibratedFrameCallback callback) {
        if (null != this.renderer) {
            this.renderer.setCalibratedFrameCallback(callback);
        }
    }
}
