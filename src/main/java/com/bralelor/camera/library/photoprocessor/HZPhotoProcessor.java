/*
 * Runs panorama stitching, preview thumbnails, preview calibration and logo work for one camera
 * device through the native StitchEngine, with one process-wide instance held in sharedInstance.
 * Binding a device fixes its id and derives processorDir, calibrationDir, previewDir and the
 * per-resolution calibration folders. setupProcessor then asks HZCameraManager for the calibration
 * table and, on success, queues a ProcessorSetupTask. Stitch, thumbnail and calibration requests
 * become tasks on workerQueue and report through the caller's callbacks. The loaded and
 * initialized flags record which native buffers are live, so buffers are set up lazily and release
 * frees each one only if it was set up.
 */
package com.bralelor.camera.library.photoprocessor;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.bralelor.camera.library.connector.CommandExecutor;
import com.bralelor.camera.library.connector.FileTool;
import com.bralelor.camera.library.connector.ProgressThread;
import com.bralelor.camera.library.connector.TimeoutMonitor;
import com.bralelor.camera.library.stitch.StitchEngine;

import java.io.File;
import java.lang.ref.WeakReference;

public class HZPhotoProcessor {
    private static final String TAG = "HZPhotoProcessor";
    public static final int DEFAULT_PREVIEW_RESOLUTION_WIDTH = 500;
    public static final int DEFAULT_PREVIEW_RESOLUTION_HEIGHT = 676;
    public static final int DEFAULT_STITCHED_THUMBNAIL_RESOLUTION_WIDTH = 2000;

    // 可用内存容量
    private static float totalAvailableMemSize = 0.0F;

    /**
     * Replaced by switchToDevice and cleared by removeProcessorEnv, each time after releasing the
     * old instance.
     */
    private static HZPhotoProcessor sharedInstance = null;
    private CommandExecutor workerQueue;
    private HZDefaultPhotoExifHelper exifHelper;
    private HZPhotoProcessor.CalibrationCallback calibrationCallback;
    HZPhotoProcessor.IProcessorDelegate delegate;
    String version;
    String deviceId;
    String processorDir;
    String calibrationDir;
    String previewDir;
    ProgressThread setupProgressThread;
    ProgressThread.ProgressListener setupProgressListener;
    boolean previewInitialized;
    /**
     * The four output widths reported by the native preview stitcher, indexed by thumbnail type.
     */
    int[] previewDimensions;
    StitchEngine.PreviewSize correctPreviewSize;
    /**
     * The resolution whose calibration is loaded in the native stitch buffers, or null if none is
     * loaded. A stitch at another resolution releases it and loads its own.
     */
    private HZPhotoProcessor.PanoramaResolution loadedResolution = null;
    private boolean calibrationLoaded;
    private boolean setupInProgress;
    private boolean fastMode;
    /**
     * Preview calibrations accepted by calibratePreview; new frames are refused once it reaches 3,
     * and release resets it to 0.
     */
    int pendingCalibrations;
    StitchEngine nativeStitcher;

    private HZPhotoProcessor() {
        this.previewInitialized = false;
        this.calibrationLoaded = false;
        this.setupInProgress = false;
        this.fastMode = false;
        this.pendingCalibrations = 0;
        // StitchEngine is a process-wide singleton, so every processor instance shares its native
        // buffers and its gyro and purple-edge flags.
        this.nativeStitcher = StitchEngine.getInstance();
        Log.w(TAG, "============> Photo processor sdk version: " + this.nativeStitcher.getSdkVersion());
        this.exifHelper = new HZDefaultPhotoExifHelper();
        if (this.workerQueue == null) {
            this.workerQueue = new CommandExecutor("HZPhotoProcessor");
        }

        this.setupProgressListener = new SetupProgressListener(this);
    }

    /**
     * Creates at most one progress thread; a call while one exists does nothing.
     */
    static void startSetupProgressThread(HZPhotoProcessor processor) {
        if (processor.setupProgressThread == null) {
            processor.setupProgressThread = new ProgressThread(processor.setupProgressListener);
            processor.setupProgressThread.start();
        }
    }

    /**
     * Cancels the thread and clears the field so the next start creates a fresh one.
     */
    static void stopSetupProgressThread(HZPhotoProcessor processor) {
        ProgressThread thread = processor.setupProgressThread;
        if (thread != null) {
            thread.cancel();
            processor.setupProgressThread = null;
        }
    }

    /**
     * Exposes the private buildCalibrationDir to other code in the package.
     */
    static String calibrationDirOf(HZPhotoProcessor processor, String dir, HZPhotoProcessor.PanoramaResolution resolution) {
        return processor.buildCalibrationDir(dir, resolution);
    }

    /**
     * Releases the shared instance first if it is bound to this device, then deletes
     * rootDir/deviceId and returns FileTool's result; an empty id returns false with nothing
     * touched.
     */
    public static boolean removeProcessorEnv(String rootDir, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return false;
        } else {
            HZPhotoProcessor processor = sharedInstance;
            if (processor != null && deviceId.equals(processor.deviceId)) {
                sharedInstance.release();
                sharedInstance = null;
            }

            return FileTool.removeDir(FileTool.joinPath(rootDir, deviceId));
        }
    }

    public static void setTotalAvailableMemSize(float size) {
        totalAvailableMemSize = size;
    }

    /**
     * Creates an unbound instance the first time; its deviceId stays null until bindDevice runs.
     */
    public static HZPhotoProcessor sharedProcessor() {
        synchronized (HZPhotoProcessor.class) {
            if (sharedInstance == null) {
                sharedInstance = new HZPhotoProcessor();
            }
        }
        return sharedInstance;
    }

    public static HZPhotoProcessor switchToDevice(String rootDir, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        } else {
            synchronized (HZPhotoProcessor.class) {
                // Reuses the instance when it is already bound to the same device. Any other
                // instance, bound or not, is released, which shuts down its queue and frees native
                // buffers.
                if (sharedInstance != null && sharedInstance.deviceId != null && sharedInstance.deviceId.equals(deviceId)) {
                    return sharedInstance;
                } else {
                    if (sharedInstance != null) {
                        sharedInstance.release();
                        sharedInstance = null;
                    }

                    sharedInstance = new HZPhotoProcessor();

                    // The fresh instance has no device id yet, so bindDevice cannot reach its
                    // different-device throw here, and an empty id was already turned away above.
                    try {
                        sharedInstance.bindDevice(rootDir, deviceId);
                    } catch (HZPhotoProcessorException e) {
                        ;
                    }

                    return sharedInstance;
                }
            }
        }
    }

    /**
     * EXIF is copied from input to output even when the native call fails; only a native result of
     * 0 returns true.
     */
    public boolean addLogoForPanoramaImage(String input, String logo, String output) {
        int ret = this.nativeStitcher.addLogo(input, logo, output);
        this.exifHelper.copyDefaultExifInfo(input, output);
        return ret == 0;
    }

    /**
     * The correction table is loaded from previewDir on the first call, and retried on every later
     * call until it loads.
     */
    public boolean calibratePreview(byte[] yuvBytes, HZPhotoProcessor.IProcessorCalibrationResult resultCb) {
        if (!this.calibrationLoaded) {
            this.correctPreviewSize = this.nativeStitcher.initCorrectPreview(this.previewDir);
            this.calibrationLoaded = this.correctPreviewSize != null;
        }

        if (!this.calibrationLoaded) {
            return false;
        }

        if (this.pendingCalibrations >= 3) {
            return false;
        }

        ++this.pendingCalibrations;
        this.workerQueue.execute(new PreviewCalibrationTask(this, yuvBytes, resultCb));
        return true;
    }

    public String deviceId() {
        return this.deviceId;
    }

    /**
     * Full-size 8000-wide stitch; the fast-mode variant below differs only in its flag, and
     * genPanoramaPhoto2k in its resolution.
     */
    public boolean genPanoramaPhoto(@NonNull String fullResPhotoDir, @NonNull HZPhotoProcessor.IProcessorStitchPhotoResult resultCb) {
        return this.startStitch(fullResPhotoDir, resultCb, PanoramaResolution.k8000, false);
    }

    public boolean genPanoramaPhoto2k(String fullResPhotoDir, HZPhotoProcessor.IProcessorStitchPhotoResult resultCb) {
        return this.startStitch(fullResPhotoDir, resultCb, PanoramaResolution.k2000, false);
    }

    public boolean genPanoramaPhotoWithFastMode(String fullResPhotoDir, HZPhotoProcessor.IProcessorStitchPhotoResult resultCb) {
        return this.startStitch(fullResPhotoDir, resultCb, PanoramaResolution.k8000, true);
    }

    /**
     * type becomes both the native output scale and the index into the four preview widths, so it
     * must be 0 to 3; type 0 also turns on black fill.
     */
    public boolean genThumbnail(byte[] jpegData, int type, HZPhotoProcessor.IProcessorStitchPreviewPhotoResult resultCb) {
        if (jpegData == null) {
            Log.w(TAG, "Try to gen thumbnail with empty data.");
            return false;
        } else if (resultCb == null) {
            Log.w(TAG, "You must handle the stitching result.");
            return false;
        } else {
            this.workerQueue.execute(new PreviewStitchTask(this, type, resultCb, jpegData));
            return true;
        }
    }

    public void needGYROCalibrate(boolean open) {
        this.nativeStitcher.setGyroCalibrate(open);
    }

    public void needRemovePurpleEdge(boolean open) {
        this.nativeStitcher.setRemovePurpleEdge(open);
    }

    /**
     * An empty version only logs, leaving delegate and version unchanged. While a request is in
     * flight, later calls replace delegate and version but send no new request;
     * CalibrationCallback clears the flag.
     */
    public void setupProcessor(String firmwareVersion, HZPhotoProcessor.IProcessorDelegate listener) {
        StringBuilder b = new StringBuilder("Setup photo processor. ");
        b.append("[").append(firmwareVersion).append("]");
        String log = b.toString();
        if (TextUtils.isEmpty(firmwareVersion)) {
            Log.w(TAG, "Try to setup processor with invalid version.");
        } else {
            this.delegate = listener;
            this.version = firmwareVersion;
            if (!this.setupInProgress) {
                this.setupInProgress = true;
                HZCameraManager manager = HZCameraManager.sharedManager();
                this.calibrationCallback = new HZPhotoProcessor.CalibrationCallback(this);
                manager.requestCalibrationTable(this.calibrationDir, this.version, this.calibrationCallback);
            }

        }
    }

    public boolean transferLogo(String input, String logo) {
        int width = HZPhotoProcessor.PanoramaResolution.k8000.getSize();
        // 360 / 24 gives 15 degrees; generateDistortionLogo turns that into 15 * 8000 / 360 = 333
        // pixels by integer division.
        int angle = 360 / 24;
        return this.nativeStitcher.generateDistortionLogo(input, logo, width, angle) == 0;
    }

    /**
     * This instance flag is ORed with the per-call flag in StitchTask, so either one requests fast
     * stitching.
     */
    public void turnOffFastMode() {
        this.fastMode = false;
    }

    public void turnOnFastMode() {
        this.fastMode = true;
    }

    /**
     * Releases only when a resolution is loaded, so calling it twice frees the native buffers
     * once.
     */
    private void releaseStitchResources() {
        if (this.loadedResolution != null) {
            this.nativeStitcher.releaseStitch();
            this.loadedResolution = null;
        }

    }

    /**
     * Trims the path and ensures a trailing separator, so dir + "mosaic.jpg" names a file inside
     * it; for example, " /a/b " becomes "/a/b/". Null or empty gives "".
     */
    private String normalizeDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return "";
        } else {
            String ret = dir.trim();
            if (!ret.endsWith(File.separator)) {
                StringBuilder b = new StringBuilder(ret);
                b.append(File.separator);
                ret = b.toString();
            }

            return ret;
        }
    }

    /**
     * Binding happens once: the same id again does nothing, an empty id is ignored, and a
     * different id throws. It creates the 2000 and 8000 calibration folders and the preview
     * folder, but not a 4000 one.
     */
    void bindDevice(String rootDir, String deviceId) throws HZPhotoProcessorException {
        if (!TextUtils.isEmpty(deviceId)) {
            if (this.deviceId != null) {
                if (!this.deviceId.equals(deviceId)) {
                    throw new HZPhotoProcessorException("Processor cannot bind to different devices.");
                }
            } else {
                this.deviceId = deviceId;
                this.processorDir = FileTool.joinPath(rootDir, deviceId);
                StringBuilder tableDir = new StringBuilder(this.processorDir);
                tableDir.append("/cali_packet/");
                this.calibrationDir = tableDir.toString();
                StringBuilder previewDirPath = new StringBuilder(this.processorDir);
                previewDirPath.append("/cali_preview/");
                this.previewDir = previewDirPath.toString();
                FileTool.makeDirs(this.buildCalibrationDir(this.processorDir, HZPhotoProcessor.PanoramaResolution.k2000));
                FileTool.makeDirs(this.buildCalibrationDir(this.processorDir, HZPhotoProcessor.PanoramaResolution.k8000));
                FileTool.makeDirs(this.previewDir);
            }
        }
    }

    /**
     * Frees the stitch, preview-stitch and correction buffers only where their flags show they are
     * live, then shuts the queue down. Later calls that queue work need a new instance.
     */
    private void release() {
        if (this.loadedResolution != null) {
            this.nativeStitcher.releaseStitch();
            this.loadedResolution = null;
        }

        if (this.previewInitialized) {
            this.previewInitialized = false;
            this.nativeStitcher.releaseStitchPreview();
        }

        if (this.calibrationLoaded) {
            this.calibrationLoaded = false;
            this.correctPreviewSize = null;
            this.nativeStitcher.releaseCorrectPreview();
            this.pendingCalibrations = 0;
        }

        this.setupInProgress = false;
        if (this.workerQueue != null) {
            this.workerQueue.shutdown();
            this.workerQueue = null;
        }

    }

    /**
     * fastModel is the per-call fast flag; StitchTask also honours the instance-wide fastMode.
     */
    private boolean startStitch(String fullResPhotoDir, HZPhotoProcessor.IProcessorStitchPhotoResult resultCb, HZPhotoProcessor.PanoramaResolution resolution, boolean fastModel) {
        if (TextUtils.isEmpty(fullResPhotoDir)) {
            Log.w(TAG, "Try to gen panorama image with empty source photo.");
            return false;
        } else if (resultCb == null) {
            Log.w(TAG, "You must handle the stitching result.");
            return false;
        } else {
            HZPhotoProcessor.StitchTask st = new HZPhotoProcessor.StitchTask(fullResPhotoDir, resolution, resultCb, fastModel);
            // Registered with the timeout monitor before queuing, so a task that ends at once is
            // not registered after its end; startTime stays 0 until the task actually runs.
            TimeoutMonitor.getInstance().register(st);
            this.workerQueue.execute(st);
            return true;
        }
    }

    /**
     * Returns the first entry File.listFiles gives, which has no set order and is not filtered by
     * type. It serves only as the EXIF source for the stitched image.
     */
    private String findFirstImage(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        } else {
            String ret = dir.trim();
            File folder = new File(ret);
            if (folder.exists() && folder.isDirectory() && folder.canRead()) {
                File[] files = folder.listFiles();
                if (files != null && files.length > 0) {
                    ret = files[0].getPath();
                    StringBuilder log = new StringBuilder("First image name: ");
                    log.append(ret);
                    return ret;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * For k8000 this yields processorDir joined with "cali_8k", plus "/". A null resolution joins
     * an empty name.
     */
    private String buildCalibrationDir(String processorDir, HZPhotoProcessor.PanoramaResolution resolution) {
        String name = "";
        if (resolution != null) {
            StringBuilder b = new StringBuilder("cali");
            b.append(this.resolutionSuffix(resolution));
            name = b.toString();
        }
        String dir = FileTool.joinPath(processorDir, name);
        return dir + "/";
    }

    /**
     * Whole thousands give e.g. 8000 -> "_8k" and 2000 -> "_2k". Otherwise hundreds are used, so
     * 2500 would give "_25k".
     */
    private String resolutionSuffix(HZPhotoProcessor.PanoramaResolution resolution) {
        int resInt = resolution.getSize();
        int dividend = resInt / 1000;
        int remainder = resInt % 1000;
        StringBuilder b = new StringBuilder("_");
        b.append(remainder != 0 ? resInt / 100 : dividend).append("k");
        return b.toString();
    }

    enum PanoramaResolution {
        k2000(2000),
        k4000(4000),
        k8000(8000);

        private final int sizeValue;

        PanoramaResolution(int size) {
            this.sizeValue = size;
        }

        public int getSize() {
            return this.sizeValue;
        }
    }

    /**
     * Holds the processor weakly, so a pending request does not keep a released processor alive. A
     * null owner leaves the reference unset, and both callbacks then do nothing.
     */
    private static class CalibrationCallback implements HZICommandCommonResultCallback {
        private WeakReference<HZPhotoProcessor> calibrationOwner;

        CalibrationCallback(HZPhotoProcessor owner) {
            if (owner != null) {
                this.calibrationOwner = new WeakReference(owner);
            }

        }

        /**
         * Clears setupInProgress so setupProcessor can send a new request, then tells the
         * delegate.
         */
        @Override
        public void onFailed(HZCameraEvent event, int errorCode) {
            if (event == HZCameraEvent.kRequestCalibrationTable && this.calibrationOwner != null) {
                HZPhotoProcessor owner = this.calibrationOwner.get();
                if (owner != null) {
                    owner.setupInProgress = false;
                    if (owner.delegate != null) {
                        owner.delegate.onProcessorSetupFailed(owner.deviceId);
                    }
                }
            }

        }

        @Override
        public void onSucceed(HZCameraEvent event) {
            if (event == HZCameraEvent.kRequestCalibrationTable) {
                if (this.calibrationOwner != null) {
                    HZPhotoProcessor owner = this.calibrationOwner.get();
                    // A released owner (another device switched to) has no queue and sets up nothing.
                    if (owner != null && owner.workerQueue != null) {
                        owner.setupInProgress = false;
                        owner.workerQueue.execute(new ProcessorSetupTask(owner));
                    }
                }
            }
        }
    }

    public interface IProcessorDelegate {
        void onProcessorSetupProgress(String deviceId, int progress);

        void onProcessorSetupStart(String deviceId);

        void onProcessorSetupSucceed(String deviceId, String version);

        void onProcessorSetupFailed(String deviceId);
    }

    public interface IProcessorStitchPreviewPhotoResult {
        void onPreviewPhotoStitched(byte[] photoData, int type, int width);

        void onStitchPreviewPhotoFailed(int errorCode);
    }

    public interface IProcessorStitchPhotoResult {
        void onStitchProgress(int progress);

        void onStitchSucceed(String photoPath);

        void onStitchFailed(int errorCode);
    }

    public interface IProcessorCalibrationResult {
        void onPreviewCalibrated(byte[] data, int width, int height);
    }

    /**
     * Inner class that reads and updates the outer processor's loadedResolution and native
     * stitcher, so it relies on running on workerQueue.
     */
    class StitchTask implements Runnable, TimeoutMonitor.TimedEntry {
        private String sourceDir;
        private HZPhotoProcessor.PanoramaResolution resolution;
        private boolean useFastMode;
        private long startTime = 0L;
        HZPhotoProcessor.IProcessorStitchPhotoResult resultCallback;
        /**
         * Volatile because onTimeout sets it from the monitor's thread while run reads it on the
         * worker.
         */
        private volatile boolean cancelled = false;

        StitchTask(String sourcePhotoDir, HZPhotoProcessor.PanoramaResolution res, HZPhotoProcessor.IProcessorStitchPhotoResult resultCb, boolean fastMode) {
            this.sourceDir = sourcePhotoDir;
            this.resolution = res;
            this.resultCallback = resultCb;
            this.useFastMode = fastMode;
        }

        /**
         * Once cancelled, run reports no success and no stitch failure. Clearing the native
         * progress callback stops further progress reaching the caller.
         */
        @Override
        public void onTimeout() {
            // 超时后不再回调拼接结果
            this.cancelled = true;
            this.resultCallback.onStitchFailed(HZIPhotoProcessorErrorCode.kErrorStitchPhotoTimeout);
            HZPhotoProcessor.this.nativeStitcher.clearUnpackProgressCallback();
        }

        @Override
        public long getStartTime() {
            return this.startTime;
        }

        @Override
        public void run() {
            // The timeout is measured from here, not from queuing, so time spent waiting in the
            // queue is not counted.
            this.startTime = System.currentTimeMillis();
            String dir = HZPhotoProcessor.this.normalizeDir(this.sourceDir);
            boolean prepareSuccess = true;
            // Only one resolution's calibration can be loaded at a time, so switching from 2000 to
            // 8000 frees the old buffers before loading.
            if (HZPhotoProcessor.this.loadedResolution != null && HZPhotoProcessor.this.loadedResolution != this.resolution) {
                HZPhotoProcessor.this.releaseStitchResources();
            }

            if (HZPhotoProcessor.this.loadedResolution == null) {
                String resDir = HZPhotoProcessor.this.buildCalibrationDir(HZPhotoProcessor.this.processorDir, this.resolution);
                // Returns 0 on success.
                int initResult = HZPhotoProcessor.this.nativeStitcher.initStitch(HZPhotoProcessor.this.calibrationDir, resDir);
                // On failure loadedResolution stays null, so the next task tries the load again.
                prepareSuccess = initResult == 0;
                if (prepareSuccess) {
                    HZPhotoProcessor.this.loadedResolution = this.resolution;
                }
            }

            if (!prepareSuccess) {
                Log.e(HZPhotoProcessor.TAG, "Prepare stitch failed.");
                this.resultCallback.onStitchFailed(HZIPhotoProcessorErrorCode.kErrorPrepareStitchFailed);
            } else {
                File folder = new File(dir);
                StringBuilder b;
                // Write access is needed as well, because the native stitcher writes mosaic.jpg
                // into this folder and it is renamed there.
                if (folder.exists() && folder.isDirectory() && folder.canRead() && folder.canWrite()) {
                    // The forwarder wraps this task so native progress can reach resultCallback.
                    ProgressForwarder pf = new ProgressForwarder(this);
                    // 可用内存不小于 2.0 时才开启快速模式
                    int errorCode;
                    if (this.useFastMode || HZPhotoProcessor.this.fastMode) {
                        if (HZPhotoProcessor.totalAvailableMemSize >= 2.0F) {
                            errorCode = HZPhotoProcessor.this.nativeStitcher.stitchPhoto(dir, true, pf);
                        } else {
                            errorCode = HZPhotoProcessor.this.nativeStitcher.stitchPhoto(dir, false, pf);
                        }
                    } else {
                        errorCode = HZPhotoProcessor.this.nativeStitcher.stitchPhoto(dir, false, pf);
                    }

                    if (errorCode == 0) {
                        String resolutionSuffix = HZPhotoProcessor.this.resolutionSuffix(this.resolution);
                        String outputPath = dir + "mosaic.jpg";
                        String targetPath = dir + "mosaic" + resolutionSuffix + ".jpg";
                        String firstImage = HZPhotoProcessor.this.findFirstImage(dir);
                        HZPhotoProcessor.this.exifHelper.copyDefaultExifInfo(firstImage, outputPath);
                        // Height is half the width: 8000 x 4000, or 2000 x 1000.
                        HZPhotoProcessor.this.exifHelper.writeXHWPhotoDimension(outputPath, this.resolution.getSize(), this.resolution.getSize() / 2);
                        // From here prepareSuccess records whether mosaic.jpg was moved to its
                        // resolution-named path.
                        prepareSuccess = false;
                        if (!TextUtils.isEmpty(outputPath) && !TextUtils.isEmpty(targetPath)) {
                            File oldFile = new File(outputPath);
                            if (oldFile.exists()) {
                                prepareSuccess = true;
                                File newFile = new File(targetPath);
                                if (newFile.exists()) {
                                    // An older mosaic_8k.jpg from an earlier run is deleted so the
                                    // rename can take its place; if the delete fails, no rename is
                                    // tried.
                                    prepareSuccess = newFile.delete();
                                }

                                if (prepareSuccess) {
                                    prepareSuccess = oldFile.renameTo(newFile);
                                }
                            }
                        }

                        if (!this.cancelled) {
                            if (prepareSuccess) {
                                this.resultCallback.onStitchSucceed(targetPath);
                            } else {
                                // If the move failed, success is still reported, with the
                                // unrenamed mosaic.jpg path.
                                this.resultCallback.onStitchSucceed(outputPath);
                            }
                        }

                        b = new StringBuilder("Move file from: [");
                        b.append(outputPath).append("] to: [").append(targetPath).append("] result: ").append(prepareSuccess);
                        String logString = b.toString();
                    } else if (!this.cancelled) {
                        this.resultCallback.onStitchFailed(HZIPhotoProcessorErrorCode.kErrorStitchFailed);
                    }

                    if (!this.cancelled) {
                        // After a timeout, onTimeout has already cleared the callback.
                        HZPhotoProcessor.this.nativeStitcher.clearUnpackProgressCallback();
                    }
                } else {
                    this.resultCallback.onStitchFailed(HZIPhotoProcessorErrorCode.kErrorStitchPhotoResInvalid);
                    Log.e(HZPhotoProcessor.TAG, "Resource photos invalid.");
                }
            }

            // Every outcome has been reported, so the 60 s timeout no longer applies.
            TimeoutMonitor.getInstance().unregister(this);
        }

        @Override
        public int getRetryCount() {
            return 60000;
        }
    }
}
