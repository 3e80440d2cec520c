/*
 * Every two seconds, asks a listener for its progress, clamps it to 0..100 and reports a display
 * value that catches up with the real value or creeps ahead while it stalls. A final 100 is
 * reported after the loop. Only a weak reference to the listener is kept, so a collected listener
 * just stops the reports.
 */
package com.bralelor.camera.library.connector;

import java.lang.ref.WeakReference;

public class ProgressThread extends Thread {
    private String tag = "HZProgressThread";
    private WeakReference<ProgressListener> listener;
    private int progress = 0;
    private int displayProgress = 0;
    private volatile boolean cancelled = false;

    public interface ProgressListener {
        int getProgress();

        void onProgress(int progress);
    }

    public ProgressThread(ProgressListener listener) {
        if (listener != null) {
            this.listener = new WeakReference(listener);
        }
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void run() {
        super.run();
        this.progress = 0;
        this.displayProgress = 0;
        // Progress is clamped to at most 100, so the loop ends only after cancel(). The volatile
        // flag is seen within one two-second sleep.
        while (this.progress <= 100 && !this.cancelled) {
            if (this.listener != null) {
                ProgressListener listener = this.listener.get();
                if (listener != null) {
                    this.progress = Math.max(0, Math.min(100, listener.getProgress()));
                    // Advance the displayed value slowly while the real progress stalls
                    if (this.displayProgress < this.progress) {
                        this.displayProgress = this.progress;
                    } else {
                        this.displayProgress += 2;
                        if (this.displayProgress >= 100) {
                            this.displayProgress = Math.max(this.progress, 99);
                        }
                    }
                    listener.onProgress(this.displayProgress);
                }
            }
            try {
                // An interrupt only cuts this sleep short, and the loop continues.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }
        if (this.listener != null) {
            ProgressListener progressListener = this.listener.get();
            if (progressListener != null) {
                this.displayProgress = 100;
                progressListener.onProgress(this.displayProgress);
            }
        }
    }
}
