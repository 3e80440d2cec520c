/*
 * Feeds a processor's setup progress to a ProgressThread: getProgress reads the value from the
 * processor's native engine, and onProgress passes each value, tagged with the processor's device
 * id, to its delegate.
 */
package com.bralelor.camera.library.photoprocessor;

import com.bralelor.camera.library.connector.ProgressThread;

class SetupProgressListener implements ProgressThread.ProgressListener {
    final HZPhotoProcessor owner;

    SetupProgressListener(HZPhotoProcessor processor) {
        this.owner = processor;
    }

    @Override
    public int getProgress() {
        // Reads the native chart progress; 0 without an engine.
        return this.owner.nativeStitcher != null ? this.owner.nativeStitcher.chartProgress() : 0;
    }

    @Override
    public void onProgress(int progress) {
        // Without a delegate the value is dropped.
        if (this.owner.delegate != null) {
            this.owner.delegate.onProcessorSetupProgress(this.owner.deviceId, progress);
        }
    }
}
