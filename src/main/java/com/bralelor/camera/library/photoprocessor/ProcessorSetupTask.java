/*
 * Builds the processor's calibration tables in two native steps and reports the outcome to the
 * optional delegate. The delegate hears of the start and a progress thread begins. Then the 8k
 * chart is built from the calibration and preview directories, and only if that returns 0 is the
 * 2k chart derived from the 8k output. Either way the progress thread stops before the delegate
 * hears of success or failure, and the success path then does file cleanup.
 */
package com.bralelor.camera.library.photoprocessor;

import android.text.TextUtils;

import java.io.File;

class ProcessorSetupTask implements Runnable {
    final HZPhotoProcessor processor;

    ProcessorSetupTask(HZPhotoProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        if (processor.delegate != null) {
            processor.delegate.onProcessorSetupStart(processor.deviceId);
        }

        HZPhotoProcessor.startSetupProgressThread(processor);

        int initResult;
        int unpackResult = 0;

        // Both names are derived from processorDir, one per resolution; the 8k name is the first
        // step's output and the second step's input.
        String pano8kName = HZPhotoProcessor.calibrationDirOf(processor, processor.processorDir, HZPhotoProcessor.PanoramaResolution.k8000);
        String pano2kName = HZPhotoProcessor.calibrationDirOf(processor, processor.processorDir, HZPhotoProcessor.PanoramaResolution.k2000);
        initResult = processor.nativeStitcher.buildChart8k2k(processor.calibrationDir, pano8kName, processor.previewDir,
                HZPhotoProcessor.DEFAULT_PREVIEW_RESOLUTION_WIDTH, HZPhotoProcessor.DEFAULT_PREVIEW_RESOLUTION_HEIGHT,
                HZPhotoProcessor.DEFAULT_STITCHED_THUMBNAIL_RESOLUTION_WIDTH);

        // Zero means success for both native calls; any other value falls through to the shared
        // failure path below, and a failed first step skips the second call.
        if (initResult == 0) {
            unpackResult = processor.nativeStitcher.buildChart2k3k(pano8kName, pano2kName, HZPhotoProcessor.PanoramaResolution.k2000.getSize());
            if (unpackResult == 0) {
                // Polling stops on both the success and the failure path, before the delegate is
                // told.
                HZPhotoProcessor.stopSetupProgressThread(processor);

                if (processor.delegate != null) {
                    // Success is reported before cleanup, so the delegate hears it regardless of
                    // what the deletion loop finds.
                    processor.delegate.onProcessorSetupSucceed(processor.deviceId, processor.version);
                }

                // remove the raw files left in the calibration directory
                String fileDir = processor.calibrationDir;
                String suffix = ".raw";
                if (!TextUtils.isEmpty(fileDir) && !TextUtils.isEmpty(suffix)) {
                    suffix = suffix.trim();
                    fileDir = fileDir.trim();
                    File file = new File(fileDir);
                    // A missing or non-directory calibration path skips deletion without error,
                    // and delete results are ignored, so a file that cannot be removed simply
                    // stays.
                    if (file.exists() && file.isDirectory()) {
                        File[] files = file.listFiles();
                        for (File f : files) {
                            String fileName = f.getName();
                            if (!TextUtils.isEmpty(fileName) && fileName.endsWith(suffix)) {
                                f.delete();
                            }
                        }
                    }
                }

                // Returning here keeps the success path from reaching the failure report below.
                return;
            }
        }

        // The labels are swapped: "unpack" shows initResult and "setup" shows unpackResult. When
        // initialisation fails, unpackResult stays 0.
        String errorInfo = "Unpack calibration table failed. " +
                "(unpack: " + initResult +
                ", setup: " + unpackResult + ")";

        HZPhotoProcessor.stopSetupProgressThread(processor);

        if (processor.delegate != null) {
            processor.delegate.onProcessorSetupFailed(processor.deviceId);
        }
    }
}
