/*
 * Renderer whose GL setup, resize and drawing all run in native code, paired with a stream reader
 * on its own thread. Native code delivers each frame to onFrame, which passes it to the raw
 * callback and, when a calibrated callback is set, to the shared HZPhotoProcessor for correction.
 * startReading and stopReading manage the single reader thread.
 */
package com.bralelor.camera.library.previewer;

import android.opengl.GLSurfaceView;

import com.bralelor.camera.library.photoprocessor.HZPhotoProcessor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class HZGLFrameRenderer implements GLSurfaceView.Renderer {

    private Thread readerThread;

    private HZIFrameCallback frameCallback;
    private HZICalibratedFrameCallback calibratedCallback;

    /**
     * Package-private so FrameReaderTask can call it from the reader thread.
     */
    native final void nativeStartReadStream(String url);

    private native void nativeGLESInit(float fps);

    private native void nativeGLESRender();

    private native void nativeGLESResize(int w, int h);

    private native void nativeStopReadStream();

    private native void nativeRelease();

    HZGLFrameRenderer(HZIFrameCallback callback) {
        this.frameCallback = callback;
    }

    // Invoked from native code for every frame read from the stream
    private void onFrame(byte[] data, int len, int width, int height) {
        String l = "Read frame len: " + len;

        if (null != this.frameCallback) {
            this.frameCallback.onFrame(data, len, width, height);
        }

        if (this.calibratedCallback != null) {
            // Each frame that arrives while a calibrated listener is set queues one calibration on
            // the shared processor.
            HZPhotoProcessor processor = HZPhotoProcessor.sharedProcessor();
            processor.calibratePreview(data, new HZPhotoProcessor.IProcessorCalibrationResult() {
                @Override
                public void onPreviewCalibrated(byte[] calibratedData, int width, int height) {
                    // The field is read again when the result returns, so a listener cleared
                    // meanwhile gets nothing and a replaced one gets the frame.
                    if (calibratedCallback != null) {
                        calibratedCallback.onCalibratedFrame(calibratedData, width, height);
                    }
                }
            });
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        float fps = 3.0f;
        this.nativeGLESInit(fps);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        this.nativeGLESResize(w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        this.nativeGLESRender();
    }

    void setFrameCallback(HZIFrameCallback callback) {
        this.frameCallback = callback;
    }

    void setCalibratedFrameCallback(HZICalibratedFrameCallback callback) {
        this.calibratedCallback = callback;
    }

    void startReading() {
        // A second call while a thread exists does nothing, so repeated onResume calls start no
        // extra reader.
        if (null == this.readerThread) {
            this.readerThread = new Thread(new FrameReaderTask(this));
            this.readerThread.start();
        }
    }

    void stopReading() {
        this.nativeStopReadStream();

        if (null != this.readerThread) {
            // The native stop comes first; the thread is then interrupted and the field cleared so
            // the next startReading creates a new thread.
            this.readerThread.interrupt();
            this.readerThread = null;
        }
    }

    public void release() {
        this.nativeRelease();
    }
}
