package com.bralelor.camera.library.photoprocessor;

/**
 * Photo processor error code.
 */
public interface HZIPhotoProcessorErrorCode {
    /**
     * Default error code offset for photo processor.
     */
    int kErrorCodeOffset = 3000;
    /**
     * Process failed: Prepare stitch failed.
     */
    int kErrorPrepareStitchFailed = kErrorCodeOffset + 1;
    /**
     * Process failed: Prepare preview stitch failed.
     */
    int kErrorPreparePreviewStitchFailed = kErrorCodeOffset + 2;
    /**
     * Process failed: Save photo failed.
     */
    int kErrorSavePhotoFailed = kErrorCodeOffset + 3;
    /**
     * Process failed: Stitch photo failed.
     */
    int kErrorStitchFailed = kErrorCodeOffset + 4;
    /**
     * Stitch photo failed: resource photos invalid.
     */
    int kErrorStitchPhotoResInvalid = kErrorCodeOffset + 5;
    /**
     * Stitch photo failed: stitch timeout.
     */
    int kErrorStitchPhotoTimeout = kErrorCodeOffset + 6;
}
