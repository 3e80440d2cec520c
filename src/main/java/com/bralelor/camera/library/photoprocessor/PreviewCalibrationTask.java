/*
 * Runs one preview calibration: the native stitcher corrects the frame bytes, and the callback
 * receives the result with the processor's corrected preview size.
 */
package com.bralelor.camera.library.photoprocessor;

class PreviewCalibrationTask implements Runnable {
    final HZPhotoProcessor processor;
    final byte[] bytes;
    final HZPhotoProcessor.IProcessorCalibrationResult callback;

    PreviewCalibrationTask(HZPhotoProcessor processor, byte[] data, HZPhotoProcessor.IProcessorCalibrationResult result) {
        this.processor = processor;
        bytes = data;
        callback = result;
    }

    @Override
    public void run() {
        byte[] result = processor.nativeStitcher.processCorrectPreview(bytes);

        callback.onPreviewCalibrated(result, processor.correctPreviewSize.width, processor.correctPreviewSize.height);

        // The pending count drops only after the callback returns, so a callback that throws
        // leaves it raised.
        processor.pendingCalibrations--;
    }
}
