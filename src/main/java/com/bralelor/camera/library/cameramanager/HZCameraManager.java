/*
 * Offers the app one shared entry point for camera commands: each method builds a protocol command
 * and sends it through the shared DeviceConnector with an adapter that turns responses into the
 * caller's callback. Whole-photo downloads use PhotoDownloadTask, which sends one picture request
 * at a time and saves each reply under the target directory; single files and calibration tables
 * go through ImageDownloadCallback. PhotoFileHelper builds save paths that must stay inside the
 * target directory and stamps saved images with the hardware and firmware versions held in
 * HZCameraConfigure. Firmware upload is passed on to HZFirmwareManager.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import com.bralelor.camera.library.callback.CommandResultCallbackBase;
import com.bralelor.camera.library.callback.CommonCommandCallbackAdapter;
import com.bralelor.camera.library.callback.PanoramaPhotoResource;
import com.bralelor.camera.library.callback.ResetPositionCallbackAdapter;
import com.bralelor.camera.library.callback.TakePhotoProgressCallbackAdapter;
import com.bralelor.camera.library.command.CalibrationTableCommand;
import com.bralelor.camera.library.command.DeleteAllFilesCommand;
import com.bralelor.camera.library.command.DeletePartFilesCommand;
import com.bralelor.camera.library.command.FileNameListCommand;
import com.bralelor.camera.library.command.GetOnePictureCommand;
import com.bralelor.camera.library.command.ProtocolUtils;
import com.bralelor.camera.library.command.SetSteeringPositionCommand;
import com.bralelor.camera.library.command.TakePhotoCommand;
import com.bralelor.camera.library.connector.FileTool;
import com.bralelor.camera.library.protocol.CommandRequest;
import com.bralelor.camera.library.protocol.DeviceConnector;
import com.bralelor.camera.library.protocol.FileResponse;
import com.bralelor.camera.library.protocol.JsonResponse;
import com.bralelor.camera.library.protocol.Protocol;
import com.bralelor.camera.library.protocol.ResponsePacket;
import com.bralelor.camera.library.photoprocessor.HZDefaultPhotoExifHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

public class HZCameraManager {
    private static HZCameraManager sharedInstance;
    private DeviceConnector commandSender = DeviceConnector.getInstance();

    private HZCameraManager() {
    }

    /**
     * Lazy creation under the class lock; every caller shares one DeviceConnector through it.
     */
    public static HZCameraManager sharedManager() {
        synchronized (HZCameraManager.class) {
            if (sharedInstance == null) {
                sharedInstance = new HZCameraManager();
            }
            return sharedInstance;
        }
    }

    public void deleteAllPhotoResList(HZICommandCommonResultCallback result) {
        DeleteAllFilesCommand command = new DeleteAllFilesCommand();
        commandSender.sendCommand(command, new CommonCommandCallbackAdapter(result));
    }

    /**
     * A null list sends nothing and never calls back.
     */
    public void deletePhotoResList(ArrayList<String> photoResId, HZICommandCommonResultCallback result) {
        if (photoResId != null) {
            DeletePartFilesCommand command = new DeletePartFilesCommand(photoResId);
            commandSender.sendCommand(command, new CommonCommandCallbackAdapter(result));
        }
    }

    /**
     * An empty destination returns without sending or calling back; the download methods below do
     * the same for empty paths.
     */
    public void requestCalibrationTable(String destDir, String deviceId, HZICommandCommonResultCallback result) {
        if (TextUtils.isEmpty(destDir)) {
            return;
        }
        CalibrationTableCommand command = new CalibrationTableCommand(deviceId);
        commandSender.sendCommand(command, new ImageDownloadCallback(result, PhotoFileHelper.FileType.kCalibrationTable, destDir, result));
    }

    public void requestPhotoRes(String remoteDirName, String destDir, HZICommandWithTimeoutResultCallback result) {
        if (TextUtils.isEmpty(remoteDirName) || TextUtils.isEmpty(destDir)) {
            return;
        }
        PanoramaPhotoResource resource = new PanoramaPhotoResource(remoteDirName);
        PhotoDownloadTask task = new PhotoDownloadTask(commandSender, resource, destDir, result);
        task.start();
    }

    public void requestPhotoResFile(String remoteDirName, int index, String destDir, HZICommandCommonResultCallback result) {
        if (TextUtils.isEmpty(destDir)) {
            return;
        }
        // Remote names are one-based, so index 0 asks for IMG_1.
        String remoteFileName = "IMG_" + (index + 1);
        GetOnePictureCommand command = new GetOnePictureCommand(remoteDirName, remoteFileName);
        commandSender.sendCommand(command, new ImageDownloadCallback(result, PhotoFileHelper.FileType.kImage, destDir, result));
    }

    public void requestPhotoResNameList(HZIPhotoNameListCallback result) {
        FileNameListCommand command = new FileNameListCommand();
        commandSender.sendCommand(command, new PhotoNameListHandler(result));
    }

    public void resetCameraPosition(HZIResetCameraPositionDelegate result) {
        // Resetting sends the steering engine to kPosition1.
        SetSteeringPositionCommand command = new SetSteeringPositionCommand(HZCameraSettings.HZSteeringEnginePosition.kPosition1.getValue(), 1000 * 2);
        commandSender.sendCommand(command, new ResetPositionCallbackAdapter(result));
    }

    public void sendFirmware(String filePath, HZIFileTransferResultCallback result) {
        HZFirmwareManager.sharedManager().sendFirmware(filePath, result);
    }

    public void takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval interval, HZITakePhotoProgressDelegate delegate) {
        takePhoto(interval, null, delegate);
    }

    public void sendFirmware(InputStream inputStream, HZIFileTransferResultCallback result) {
        HZFirmwareManager.sharedManager().sendFirmware(inputStream, result);
    }

    /**
     * Without GPS data the command carries only the delay; with it, the latitude and longitude
     * strings and the altitude are sent as well.
     */
    public void takePhoto(HZCameraStateModel.HZTakePhotoDelayInterval interval, HZGPSData gpsData, HZITakePhotoProgressDelegate delegate) {
        TakePhotoCommand command = null;
        if (gpsData == null) {
            command = new TakePhotoCommand(interval.getValue());
        } else {
            command = new TakePhotoCommand(interval.getValue(), gpsData.mLatitudeStr, gpsData.mLongitudeStr, gpsData.mAltitude);
        }
        commandSender.sendCommand(command, new TakePhotoProgressCallbackAdapter(delegate));
    }

    /**
     * Defaults are empty coordinates and altitude 0, which are sent as they are if the caller sets
     * nothing.
     */
    public static class HZGPSData {
        public String mLatitudeStr = "";
        public String mLongitudeStr = "";
        public int mAltitude = 0;

    }

    public interface HZIResetCameraPositionDelegate extends HZICameraCommandResultCallback.IFailureCallback {
        void onRotateStart();

        void onRotateEnd();
    }

    public interface HZITakePhotoProgressDelegate extends HZICameraCommandResultCallback.IFailureCallback {
        void onValidateLight(HZCameraSettings.HZSteeringEnginePosition pos);

        void onTakePhotoStart();

        void onCapture(String photoResId, int index, boolean needValidate);

        void onTakePhotoEnd();
    }

    public interface HZIPhotoNameListCallback extends HZICommandCommonResultCallback {
        void onPhotoNameListLoaded(ArrayList<String> photoNames);
    }

    static class PhotoFileHelper {

        /**
         * Gives null for a blank file name, or when the joined path resolves outside destDir, for
         * example when a name segment such as ".." climbs out of it, so a camera-supplied name
         * cannot place a file elsewhere.
         */
        static String buildFilePath(String destDir, String takePhotoTime, String fileName) {
            boolean isBadFileName = TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileName.trim());
            if (isBadFileName) {
                return null;
            }

            String destTmp = FileTool.joinPath(destDir, takePhotoTime);
            String dest = FileTool.joinPath(destTmp, fileName);
            if (!isInsideDir(destDir, dest)) {
                return null;
            }
            return dest;
        }

        private static boolean isInsideDir(String baseDir, String path) {
            try {
                String base = new File(baseDir).getCanonicalPath();
                String target = new File(path).getCanonicalPath();
                // The trailing separator stops a sibling such as /data/pano2 from passing as
                // inside /data/pano; any IOException from resolving the paths counts as outside.
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.startsWith(prefix);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Versions come from HZCameraConfigure, so they are null once the connection has been
         * dropped and the record cleared.
         */
        static void writeCameraInfo(String filePath) {

            String hwVer = HZCameraConfigure.sharedConfigure().getHardwareVersion();
            String firmwareVer = HZCameraConfigure.sharedConfigure().getFirmwareVersion();
            HZDefaultPhotoExifHelper exifHelper = new HZDefaultPhotoExifHelper();
            exifHelper.writeXHWCameraInfo(filePath, hwVer, firmwareVer);
        }

        enum FileType {
            kImage,
            kCalibrationTable,
            kOthers
        }
    }

    /**
     * Downloads every default picture of one panorama resource in sequence: start sends the first
     * request, and each file response saves that picture and sends the next, so only one request
     * is outstanding at a time. The sender is held weakly, and a missing sender stops the chain
     * without a callback.
     */
    private static class PhotoDownloadTask extends CommandResultCallbackBase {
        private WeakReference<DeviceConnector> commandSenderRef;
        private PanoramaPhotoResource request;
        private String savePath;
        private HZICommandWithTimeoutResultCallback callback;
        private int downloadIndex = 0;
        private boolean allSucceeded = true;
        private ArrayList<CommandRequest> tasks;

        PhotoDownloadTask(DeviceConnector commandSender, PanoramaPhotoResource request, String savePath, HZICommandWithTimeoutResultCallback callback) {
            super(callback);

            // Bad input or a null sender leaves tasks null, so start does nothing and the caller
            // is never called back.
            boolean isBadInput = TextUtils.isEmpty(request.getFileName()) || TextUtils.isEmpty(savePath);
            if (isBadInput) {
                return;
            }
            this.request = request;
            if (commandSender != null) {
                this.commandSenderRef = new WeakReference<DeviceConnector>(commandSender);
                this.savePath = savePath;
                this.callback = callback;
                // One GetOnePictureCommand per default picture name of the resource, all under the
                // resource's remote folder name.
                ArrayList<String> defaultFileNameList = request.listDefaultNames();
                int size = defaultFileNameList.size();
                this.tasks = new ArrayList<>();
                for (int i = 0; i < size; ++i) {
                    String pictureName = defaultFileNameList.get(i);
                    GetOnePictureCommand command = new GetOnePictureCommand(request.getFileName(), pictureName);
                    tasks.add(command);
                }
            }
        }

        /**
         * Resets the counter to the first picture; with no tasks nothing is sent.
         */
        public void start() {
            if (tasks != null && tasks.size() > 0) {
                this.downloadIndex = 0;
                downloadAt(this.downloadIndex);
            }
        }

        /**
         * Only a response sends the next request, so after a timeout the remaining pictures are
         * never requested; the caller just gets the timeout with its event.
         */
        @Override
        public void onTimeout(String event) {
            if (callback != null) {
                HZCameraEvent e = ProtocolUtils.parseEvent(event);
                callback.onTimeout(e);
            }
        }

        private void downloadAt(int index) {
            if (commandSenderRef != null) {
                DeviceConnector sender = commandSenderRef.get();
                if (sender != null) {
                    sender.sendCommand(tasks.get(index), this);
                }
            }
        }

        @Override
        public boolean handleResponse(Protocol.Packet packet) {
            ResponsePacket response = (ResponsePacket)packet;
            HZCameraEvent event = ProtocolUtils.parseEvent(response.getMessageName());
            // 6: file response
            if (response.getType() == 6) {
                FileResponse fr = (FileResponse) response;
                // The saved name is the picture's index plus .jpg, placed in a folder named after
                // the response's fileName under savePath.
                String saveName = PanoramaPhotoResource.parseFileIndex(fr.pictureName) + ".jpg";
                String dest = PhotoFileHelper.buildFilePath(savePath, fr.fileName, saveName);
                // The counter advances before saving, so a failed save still counts toward the
                // total and the sequence moves on instead of stalling.
                ++downloadIndex;
                boolean status = FileTool.saveBytes(fr.fileData, dest);
                // One failure is enough for the final report to be kSaveFileFailed, even if later
                // pictures save; camera info is written only into files that saved.
                if (status == false) {
                    allSucceeded = false;
                } else {
                    PhotoFileHelper.writeCameraInfo(dest);
                }

                // With three tasks, the third file response brings the counter to 3 and ends the
                // run with a single onSucceed or onFailed; packets of other types change nothing.
                if (downloadIndex == tasks.size()) {
                    if (callback != null) {
                        if (allSucceeded == true) {
                            callback.onSucceed(event);
                        } else {
                            callback.onFailed(event, HZILocalErrorCode.kSaveFileFailed);
                        }
                    }
                } else {
                    downloadAt(downloadIndex);
                }
            }
            return true;
        }
    }

    /**
     * Turns a JSON file-name list response into a list of names for HZIPhotoNameListCallback.
     */
    private static class PhotoNameListHandler extends CommandResultCallbackBase {

        private HZIPhotoNameListCallback callback;

        PhotoNameListHandler(HZIPhotoNameListCallback callback) {
            super(callback);
            this.callback = callback;
        }

        @Override
        public boolean handleResponse(Protocol.Packet packet) {
            // Without a callback there is nobody to tell, so the packet is accepted and ignored.
            if (callback == null) {
                return true;
            }
            ResponsePacket resp = (ResponsePacket) packet;
            // 5: json response
            if (resp.getType() != 5) {
                // Non-JSON packets are accepted without calling back.
                return true;
            }

            JsonResponse jr = (JsonResponse) resp;
            // Empty entries are dropped, e.g. ["a","","b"] gives [a, b]; if the response has no
            // fileName array the list callback is skipped but onSucceed still fires.
            JSONArray files = jr.json.optJSONArray("fileName");
            if (files != null) {
                ArrayList<String> photoNames = new ArrayList<String>();
                for (int i = 0; i < files.length(); ++i) {
                    String value = files.optString(i);
                    if (TextUtils.isEmpty(value) == false) {
                        photoNames.add(value);
                    }
                }
                callback.onPhotoNameListLoaded(photoNames);
            }
            HZCameraEvent event = ProtocolUtils.parseEvent(resp.getMessageName());
            callback.onSucceed(event);
            return true;
        }
    }
}
