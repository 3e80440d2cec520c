package com.bralelor.camera.library.stitch;

/**
 * 拼接进度回调
 */
public interface StitchProgressCallback {
    /**
     * 回调全景拼接进度
     *
     * @param progress 当前进度
     */
    void onProgress(int progress);
}
