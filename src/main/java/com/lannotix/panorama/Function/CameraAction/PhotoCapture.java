/*
 * Starts a photo capture on the current camera, first stopping the preview and then playing
 * countdown beeps over the camera's capture delay. The constructor caches the properties and
 * action objects of the camera that is current at construction. startCapture then reads the delay,
 * asks the registered listener to stop the preview, and schedules up to three daemon timers of
 * beeps at one-second, half-second and quarter-second spacing. It triggers the capture right away.
 * A listener must be registered before startCapture, because every path calls it.
 */
package com.lannotix.panorama.Function.CameraAction;

import android.media.MediaPlayer;

import com.lannotix.panorama.Log.AppLog;
import com.lannotix.panorama.MyCamera.CameraManager;
import com.lannotix.panorama.R;
import com.lannotix.panorama.SdkApi.CameraAction;
import com.lannotix.panorama.SdkApi.CameraProperties;
import com.lannotix.panorama.data.GlobalApp.GlobalInfo;

import java.util.Timer;
import java.util.TimerTask;

public class PhotoCapture {
    private static final String TAG = PhotoCapture.class.getSimpleName();
    private OnStopPreviewListener onStopPreviewListener;
    private CameraProperties cameraProperties;
    private CameraAction cameraAction;
    /**
     * One player is shared by every instance and every beep stage. It is created when the class
     * loads, using the app that is current at that moment.
     */
    private static MediaPlayer delayBeep = MediaPlayer.create(GlobalInfo.getInstance().getCurrentApp(), R.raw.delay_beep);
    private static final int TYPE_BURST_CAPTURE = 1;
    private static final int TYPE_NORMAL_CAPTURE = 2;

    public PhotoCapture() {
        cameraProperties = CameraManager.getInstance().getCurCamera().getCameraProperties();
        cameraAction = CameraManager.getInstance().getCurCamera().getCameraAction();
    }

    public void startCapture() {
        // run is called directly, so no new thread is made and the work completes on the caller's
        // thread before this returns; only the scheduled timers outlive it.
        new CaptureThread().run();
    }

    class CaptureThread implements Runnable {
        @Override
        public void run() {
            AppLog.i(TAG, "start CameraCaptureThread");
            int needCaptureCount = 1;
            int delayTime = 0;
            // capture delay property
            if (cameraProperties.hasFuction(20498)) {
                delayTime = cameraProperties.getCurrentCaptureDelay();
            }
            // Delays under 1000 ms stop the preview at once. Longer ones stop it 500 ms before the
            // delay ends if the camera supports that, so a 3000 ms delay stops it at 2500 ms.
            if (delayTime < 1000) {
                onStopPreviewListener.onStop();
            } else {
                if (cameraProperties.hasFuction(55280)) {
                    TimerTask stopTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            onStopPreviewListener.onStop();
                        }
                    };
                    new Timer(true).schedule(stopTimerTask, delayTime - 500);
                } else {
                    onStopPreviewListener.onStop();
                }
            }
            // burst number property
            if (cameraProperties.hasFuction(20504)) {
                // The burst count is only logged here and does not change what is triggered.
                needCaptureCount = cameraProperties.getCurrentAppBurstNum();
            }

            // Delay beeps: once per second, then every half second, then every quarter second
            int remain = delayTime / 1000;
            int halfStageBase;
            // For 10000 ms, remain is 10, so the task gives five beeps from 0 to 4000 ms and
            // cancels this timer on its sixth tick.
            if (delayTime >= 5000) {
                Timer timer = new Timer(true);
                timer.schedule(new DelayTimerTask(remain / 2, timer), 0, 1000);
                halfStageBase = delayTime;
            } else {
                // Below 5000 ms there is no one-second stage, so remain is recounted in half
                // seconds for the next stage; 3000 ms gives 6.
                remain = delayTime / 500;
                halfStageBase = 0;
            }
            int quarterStageBase = 0;
            if (delayTime >= 3000) {
                Timer timer = new Timer(true);
                // Starts at half the delay, or at 0 below 5000 ms, and beeps remain/2 times. 10000
                // ms gives five beeps from 5000 to 7000 ms, and 3000 ms gives three beeps from 0
                // to 1000 ms.
                timer.schedule(new DelayTimerTask(remain / 2, timer), halfStageBase / 2, 500);
                // The quarter-second stage starts where the half-second beeps end.
                quarterStageBase = halfStageBase / 2 + remain / 2 * 500;
            } else {
                remain = delayTime / 250;
            }
            {
                Timer timer = new Timer(true);
                // Starts a quarter of the delay before it ends (half of it under 5000 ms), or at
                // once when the delay is under 3000 ms. Runs remain beeps, e.g. 2000 ms gives 8 beeps.
                timer.schedule(new DelayTimerTask(remain, timer), quarterStageBase, 250);
            }

            // This is called as soon as the timers are scheduled, so the beeps play afterwards on
            // their own timer threads.
            cameraAction.triggerCapturePhoto();
            AppLog.i(TAG, "delayTime = " + delayTime + " needCaptureCount=" + needCaptureCount);
            AppLog.i(TAG, "end CameraCaptureThread");
        }
    }

    public void addOnStopPreviewListener(OnStopPreviewListener onStopPreviewListener) {
        // Only one listener is kept, and a later call replaces it.
        this.onStopPreviewListener = onStopPreviewListener;
    }

    private class CaptureAudioTask extends TimerTask {
        private int remainBurstNumer;
        private int type = TYPE_NORMAL_CAPTURE;

        public CaptureAudioTask(int remainBurstNumer, int type) {
            this.remainBurstNumer = remainBurstNumer;
            this.type = type;
        }

        @Override
        public void run() {
            if (type == TYPE_NORMAL_CAPTURE) {
                if (remainBurstNumer > 0) {
                    AppLog.i(TAG, "CaptureAudioTask remainBurstNumer =" + remainBurstNumer);
                    remainBurstNumer--;
                } else {
                    this.cancel();
                }
            } else {
                if (remainBurstNumer > 0) {
                    AppLog.i(TAG, "CaptureAudioTask remainBurstNumer =" + remainBurstNumer);
                    remainBurstNumer--;
                } else {
                    this.cancel();
                }
            }
        }
    }

    public interface OnStopPreviewListener {
        void onStop();
    }

    private class DelayTimerTask extends TimerTask {
        private int remain;
        private Timer timer;

        public DelayTimerTask(int remain, Timer timer) {
            this.remain = remain;
            this.timer = timer;
        }

        @Override
        public void run() {
            // The decrement comes after the test, so a task built with n beeps n times and then
            // cancels its own timer on tick n+1. That timer holds only this task. An n of 0 gives
            // no beeps.
            if (remain-- > 0) {
                delayBeep.start();
            } else {
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }

}
