/*
 * Prepares the SDK on a device and decides whether a camera's processing data is usable. setup
 * must run first: it keeps a weak application context, loads the native library and JNI, creates
 * the state observer and tells the photo processor the total memory. initCamera checks free
 * storage, then runs the processor setup with this object as its delegate, forwarding progress to
 * an IInitProgressDelegate and recording the installed version on success. switchToCamera points
 * the processor at a device and compares its stored current and latest versions in CameraStore to
 * tell the caller to init, update or proceed.
 */
package com.bralelor.camera.library.cameramanager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.cache.CameraStore;
import com.bralelor.camera.library.photoprocessor.HZPhotoProcessor;
import com.bralelor.camera.library.protocol.DeviceConfig;
import com.bralelor.camera.library.util.StringUtils;
import com.velvilix.cpdemo.CommonJNIInterface;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 相机环境
 */

public class HZCameraEnv implements HZPhotoProcessor.IProcessorDelegate {
    /**
     * Weak reference to the application context; the static helpers fall back to doing nothing or
     * returning null when it is unset or cleared.
     */
    static WeakReference<Context> appContext;
    private static HZCameraEnv sharedInstance;
    private IInitProgressDelegate initProgressDelegate;

    private HZCameraEnv() {

    }

    /**
     * An empty stored current version means the camera was never set up or was deleted, so
     * onNeedInitCamera wins; otherwise a current version differing from the latest gives
     * onNeedUpdateCamera, and a match gives onSwitchToCameraSucceed. With no context or an
     * unsupported camera neither check runs, so the delegate hears success.
     */
    static void checkCameraAndNotify(String camera, ISwitchCameraDelegate delegate) {
        boolean isCameraVersionInvalid = false;
        if (appContext != null) {
            Context context = appContext.get();
            if (context != null && isCameraSupported(camera)) {
                CameraStore cameraStore = CameraStore.getInstance(context);
                isCameraVersionInvalid = TextUtils.isEmpty(cameraStore.getCurrentVersion(camera));
            }
        }
        if (isCameraVersionInvalid) {
            if (delegate != null) {
                delegate.onNeedInitCamera(camera);
            }
        } else {
            String version = null;
            String latestVersion = null;
            boolean isCameraVersionUnmatched = false;
            if (appContext != null) {
                Context context = appContext.get();
                if (context != null && isCameraSupported(camera)) {
                    CameraStore cameraStore = CameraStore.getInstance(context);
                    version = cameraStore.getCurrentVersion(camera);
                    latestVersion = cameraStore.getLatestVersion(camera);
                    isCameraVersionUnmatched = !version.equals(latestVersion);
                }
            }
            if (isCameraVersionUnmatched) {
                if (delegate != null) {
                    delegate.onNeedUpdateCamera(camera);
                }
            } else {
                if (delegate != null) {
                    delegate.onSwitchToCameraSucceed(camera);
                }
            }
        }
    }

    /**
     * Deleting sets the stored current version to empty, which checkCameraAndNotify then reads as
     * needing init, and removes the processor's files for that camera under the panorama
     * directory; the result is false only when no context is available.
     */
    public static boolean deleteCamera(String camera) {
        if (appContext != null) {
            Context context = appContext.get();
            if (context != null) {
                CameraStore cameraStore = CameraStore.getInstance(context);
                cameraStore.putCurrentVersion(camera, "");
                String workDir = HZCameraEnv.getPanoramaDir();
                HZPhotoProcessor.sharedProcessor();
                HZPhotoProcessor.removeProcessorEnv(workDir, camera);
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化相机环境
     */
    public static void setup(Context context) {
        Log.w("HZCameraEnv", StringUtils.newStringBuilder("============> HZCameraSDK version: ").append(HZCameraEnv.version()).toString());
        // Without a context nothing else can work, so a null one throws.
        if (context == null) {
            throw new RuntimeException("Setup camera needs a context, but receive null input.");
        }
        // Only the application context is kept, so an activity passed in is not referenced.
        HZCameraEnv.appContext = new WeakReference<Context>(context.getApplicationContext());
        // The native libraries have to be loaded before the observer and the processor are used.
        System.loadLibrary("HZCamera");
        CommonJNIInterface.initJNIlib();
        HZCameraStateObserver.sharedObserver();
        ActivityManager activityManager=(ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo=new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Total RAM is passed in decimal GB, e.g. 4,000,000,000 bytes becomes 4.0.
        float totalAvailableMemory = bytesToGb(memoryInfo.totalMem);
        HZPhotoProcessor.setTotalAvailableMemSize(totalAvailableMemory);
    }

    public static HZCameraEnv sharedEnv() {
        synchronized (HZCameraEnv.class) {
            if (sharedInstance == null) {
                sharedInstance = new HZCameraEnv();
            }
            return sharedInstance;
        }
    }

    public static String version() {
        // Gives "1.8.1_28", which setup logs each time it runs.
        return String.format("%s_%s", "1.8.1", "28");
    }

    /**
     * Requires setup to have run, since appContext is read without a null check. Free space on the
     * data partition must exceed 1.5 decimal GB; a cleared context counts as 0 and so fails with
     * kRomSpaceNotEnough. The delegate is stored before setupProcessor so the processor's
     * callbacks, which arrive through this object, reach it.
     */
    public void initCamera(IInitProgressDelegate delegate) {
        float availableSpace = 0;
        Context context = HZCameraEnv.appContext.get();
        if (context == null) {
            availableSpace = 0;
        } else {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            long availableBytes = blockSize * availableBlocks;
            availableSpace = bytesToGb(availableBytes);
        }
        if (availableSpace > 1.5f) {
            setInitProgressDelegate(delegate);
            HZPhotoProcessor processor = HZPhotoProcessor.sharedProcessor();
            String projectId = processor.deviceId();
            CameraStore cameraStore = CameraStore.getInstance(context);
            // The processor is set up with the latest known version for its own device id, the
            // value saveLatestVersion stores.
            String version = cameraStore.getLatestVersion(projectId);
            processor.setupProcessor(version, this);
        } else {
            if (delegate != null) {
                delegate.onInitFailed(HZILocalErrorCode.kRomSpaceNotEnough);
            }
        }
    }

    @Override
    public void onProcessorSetupFailed(String project_id) {
        if (initProgressDelegate != null) {
            initProgressDelegate.onInitFailed(2000);
        }
    }

    @Override
    public void onProcessorSetupProgress(String project_id, int progress) {
        if (initProgressDelegate != null) {
            initProgressDelegate.onInitProgress(progress);
        }
    }

    @Override
    public void onProcessorSetupStart(String project_id) {
        if (initProgressDelegate != null) {
            initProgressDelegate.onInitStart();
        }
    }

    @Override
    public void onProcessorSetupSucceed(String project_id, String version) {
        if (appContext != null) {
            Context context = appContext.get();
            if (context != null) {
                CameraStore cameraStore = CameraStore.getInstance(context);
                // Recording the version as current is what lets a later checkCameraAndNotify see
                // the camera as installed and compare it with the latest version.
                cameraStore.putCurrentVersion(project_id, version);
            }
        }
        if (initProgressDelegate != null) {
            initProgressDelegate.onInitSucceed();
        }
    }

    /**
     * Only one delegate is kept; a second initCamera replaces it, so progress from an earlier
     * setup goes to the newer delegate.
     */
    public void setInitProgressDelegate(IInitProgressDelegate delegate) {
        this.initProgressDelegate = delegate;
    }

    public void switchToCamera(String deviceId, ISwitchCameraDelegate result) {
        switchToCamera(deviceId, result, false);
    }

    // Stores the latest version for the device; empty versions are ignored
    static void saveLatestVersion(String deviceId, String latestVersion) {
        if (appContext != null) {
            Context context = appContext.get();
            if (context != null && !TextUtils.isEmpty(latestVersion)) {
                CameraStore cameraStore = CameraStore.getInstance(context);
                cameraStore.putLatestVersion(deviceId, latestVersion);
            }
        }
    }

    /**
     * An empty id fails at once. The calibration-table version is needed before the check, so when
     * HZCameraConfigure has none yet it is loaded first and a CalibrationVersionListener built
     * with this object, the id and the delegate takes over.
     */
    public void switchToCamera(String deviceId, ISwitchCameraDelegate result, boolean needRemovePurpleEdge) {
        if (TextUtils.isEmpty(deviceId)) {
            if (result != null) {
                result.onSwitchToCameraFailed(deviceId);
            }
            return;
        }
        String workingDir = getPanoramaDir();
        // The processor is switched to the device and its purple-edge option set before any
        // version check, whatever the outcome.
        HZPhotoProcessor.switchToDevice(workingDir, deviceId)
                .needRemovePurpleEdge(needRemovePurpleEdge);
        if (!TextUtils.isEmpty(HZCameraConfigure.sharedConfigure().getCaliTableVersion())) {
            checkCameraAndNotify(deviceId, result);
        } else {
            HZCameraConfigure.sharedConfigure().loadCaliTableInfo(new CalibrationVersionListener(this, deviceId, result));
        }
    }

    /**
     * Decimal GB rounded to two places, e.g. 2,345,678,901 bytes becomes "2.35" and then 2.35f,
     * written with a point in every locale. Any parse failure gives 0, which counts as no space.
     */
    private static float bytesToGb(long bytes) {
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String availableSpaceStr = df.format(bytes / (1000.0 * 1000.0 * 1000.0));

        float availableSpace;
        try {
            availableSpace = Float.valueOf(availableSpaceStr);

        } catch (NumberFormatException e) {
            Log.w("HZCameraEnv", "Format space capacity value failed.");
            availableSpace = 0;
        }
        return availableSpace;
    }

    /**
     * The processor works in an "easy_panorama" folder under the app's files directory; null when
     * there is no context.
     */
    private static String getPanoramaDir() {
        File destDir = null;
        if (HZCameraEnv.appContext != null) {
            Context context = HZCameraEnv.appContext.get();
            if (context != null) {
                destDir = new File(context.getFilesDir(), "easy_panorama");
            }
        }
        return destDir != null ? destDir.getAbsolutePath() : null;
    }

    /**
     * Empty names are rejected before asking DeviceConfig, the same check connectCamera uses for
     * hotspot names.
     */
    private static boolean isCameraSupported(String camera) {
        if (TextUtils.isEmpty(camera)) {
            return false;
        } else {
            return DeviceConfig.getInstance().isSupportedDevice(camera);
        }
    }

    public interface IInitProgressDelegate {
        void onInitStart();

        /**
         * @param statusCode 2000 when the processor setup failed, 2003 when there is not enough storage space
         */
        void onInitFailed(int statusCode);

        void onInitProgress(int progress);

        void onInitSucceed();
    }

    public interface ISwitchCameraDelegate {
        void onSwitchToCameraSucceed(String deviceId);

        void onSwitchToCameraFailed(String deviceId);

        void onNeedInitCamera(String deviceId);

        void onNeedUpdateCamera(String deviceId);
    }
}
