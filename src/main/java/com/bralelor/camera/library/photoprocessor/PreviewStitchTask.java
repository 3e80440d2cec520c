/*
 * Renders one preview thumbnail on the processor's worker queue. The first time, it initializes
 * the native preview stitcher from previewDir and caches the four output widths. It reads and
 * writes the processor's previewInitialized and previewDimensions fields directly, and reports
 * through one of the two callback methods.
 */
package com.bralelor.camera.library.photoprocessor;

import android.util.Log;

class PreviewStitchTask implements Runnable {
    final HZPhotoProcessor processor;
    final int resolution;
    final HZPhotoProcessor.IProcessorStitchPreviewPhotoResult callback;
    final byte[] sourceBytes;

    PreviewStitchTask(HZPhotoProcessor owner, int type, HZPhotoProcessor.IProcessorStitchPreviewPhotoResult resultCb, byte[] jpegData) {
        this.processor = owner;
        this.resolution = type;
        this.callback = resultCb;
        this.sourceBytes = jpegData;
    }

    @Override
    public void run() {
        // Type 0 switches the native preview fill to black before stitching.
        if (this.resolution == 0) {
            this.processor.nativeStitcher.setPreviewBlackColor();
        }

        if (!this.processor.previewInitialized) {
            int result = this.processor.nativeStitcher.initStitchPreview(this.processor.previewDir);
            // A failed init leaves the flag false, so the next task tries again.
            this.processor.previewInitialized = result == 0;
            this.processor.previewDimensions = this.processor.nativeStitcher.queryPreviewWidths();
        }

        if (!this.processor.previewInitialized) {
            Log.e("HZPhotoProcessor", "Prepare preview stitch failed.");
            this.callback.onStitchPreviewPhotoFailed(HZIPhotoProcessorErrorCode.kErrorPreparePreviewStitchFailed);
        } else {
            byte[] result = this.processor.nativeStitcher.stitchPreview(this.sourceBytes, this.resolution);
            // The type also indexes the four cached widths, so it must be 0 to 3.
            this.callback.onPreviewPhotoStitched(result, this.resolution, this.processor.previewDimensions[this.resolution]);
        }

    }
}
