package com.bralelor.camera.library.photoprocessor;

import com.bralelor.camera.library.stitch.StitchProgressCallback;

/**
 * Adapts stitch progress reports to the result callback of the owning stitch task.
 */
class ProgressForwarder implements StitchProgressCallback {
    final HZPhotoProcessor.StitchTask holder;

    ProgressForwarder(HZPhotoProcessor.StitchTask h) {
        holder = h;
    }

    @Override
    public void onProgress(int p) {
        // The stitch task's resultCallback must be set before progress arrives.
        holder.resultCallback.onStitchProgress(p);
    }
}
