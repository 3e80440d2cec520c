/*
 * Adapts the stitch progress callback to a StitchTask, passing each value unchanged to the task's
 * onStitchProgress.
 */
package com.bralelor.camera.library.photoprocessor;

import com.bralelor.camera.library.stitch.StitchProgressCallback;

class ProgressForwarder implements StitchProgressCallback {
    final HZPhotoProcessor.StitchTask holder;

    ProgressForwarder(HZPhotoProcessor.StitchTask task) {
        holder = task;
    }

    @Override
    public void onProgress(int progress) {
        holder.resultCallback.onStitchProgress(progress);
    }
}
