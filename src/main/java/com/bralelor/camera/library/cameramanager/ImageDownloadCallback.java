/*
 * Writes a file received from the camera into saveDir and reports the result. The stored name
 * depends on fileType: images are named from their picture name, calibration tables get a fixed
 * name, and other files keep the name the camera sent. The target path must resolve inside saveDir
 * before any bytes are written. Images also get camera info written after a successful save.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.callback.CommandResultCallbackBase;
import com.bralelor.camera.library.callback.PanoramaPhotoResource;
import com.bralelor.camera.library.command.ProtocolUtils;
import com.bralelor.camera.library.connector.FileTool;
import com.bralelor.camera.library.protocol.FileResponse;
import com.bralelor.camera.library.protocol.Protocol;
import com.bralelor.camera.library.protocol.ResponsePacket;

import java.io.File;
import java.io.IOException;

final class ImageDownloadCallback extends CommandResultCallbackBase {
    final HZCameraManager.PhotoFileHelper.FileType fileType;
    final String saveDir;
    final HZICommandCommonResultCallback resultCallback;

    ImageDownloadCallback(HZICameraCommandResultCallback.IFailureCallback callback, HZCameraManager.PhotoFileHelper.FileType fileType, String saveDir, HZICommandCommonResultCallback result) {
        super(callback);
        this.fileType = fileType;
        this.saveDir = saveDir;
        this.resultCallback = result;
    }

    @Override
    public boolean handleResponse(Protocol.Packet response) {
        ResponsePacket responsepacket = (ResponsePacket) response;
        HZCameraEvent event = ProtocolUtils.parseEvent(responsepacket.getMessageName());

        // Only packets of type 6 are handled, read as FileResponse. Any other packet gives no
        // callback, and true is returned in every case.
        if (responsepacket.getType() == 6) {
            FileResponse fileResponse = (FileResponse) responsepacket;
            String savePath = null;
            if (fileType == HZCameraManager.PhotoFileHelper.FileType.kImage) {
                // Images keep their picture name unless an index can be parsed from it, e.g. index
                // 3 gives "3.jpg".
                String fileName = fileResponse.pictureName;
                int index = PanoramaPhotoResource.parseFileIndex(fileName);
                if (index != -1) {
                    fileName = index + ".jpg";
                }
                savePath = HZCameraManager.PhotoFileHelper.buildFilePath(saveDir, fileResponse.fileName, fileName);
            } else if (fileType == HZCameraManager.PhotoFileHelper.FileType.kCalibrationTable) {
                savePath = HZCameraManager.PhotoFileHelper.buildFilePath(saveDir, null, "littleChart.hz");
            } else {
                savePath = HZCameraManager.PhotoFileHelper.buildFilePath(saveDir, null, fileResponse.fileName);
            }
            // The && skips saveBytes when the path leaves saveDir. Such a file is reported as
            // kSaveFileFailed, with nothing written.
            boolean res = isWithinDir(saveDir, savePath) && FileTool.saveBytes(fileResponse.fileData, savePath);
            if (res) {
                if (fileType == HZCameraManager.PhotoFileHelper.FileType.kImage) {
                    // Runs only for images, only after the bytes are on disk, and before onSucceed
                    // is called.
                    HZCameraManager.PhotoFileHelper.writeCameraInfo(savePath);
                }
                if (resultCallback != null) {
                    resultCallback.onSucceed(event);
                }
            } else if (resultCallback != null) {
                resultCallback.onFailed(event, HZILocalErrorCode.kSaveFileFailed);
            }
        }
        return true;
    }

    /**
     * Both paths are made canonical, which removes "." and ".." and resolves links. With base
     * /sd/pics, the path /sd/pics/../x.jpg becomes /sd/x.jpg and fails. The added separator stops
     * /sd/pics2/a from matching, and the length check rejects the base itself. A null path or an
     * IOException gives false, and a null base is treated as the empty path.
     */
    private static boolean isWithinDir(String baseDir, String path) {
        if (path == null) {
            return false;
        }
        try {
            String base = new File(baseDir == null ? "" : baseDir.trim()).getCanonicalPath();
            String target = new File(path.trim()).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }
}
