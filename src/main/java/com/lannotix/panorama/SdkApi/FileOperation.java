package com.lannotix.panorama.SdkApi;

import com.evsalor.control.core.jni.JCameraPlayback;
import com.evsalor.control.core.util.type.NativeFile;
import com.evsalor.reliant.customer.type.ICatchFile;

import java.util.List;

/**
 * Files stored on the camera of a connected session.
 */
public class FileOperation {
    private int sessionID;

    public FileOperation(int sessionID) {
        this.sessionID = sessionID;
    }

    /**
     * fileType 1 lists the photos.
     */
    public List<ICatchFile> getFileList(int fileType) {
        return NativeFile.toIcatchFiles(JCameraPlayback.listFiles_Jni(sessionID, fileType));
    }

    /**
     * Copies file from the camera to localPath on this phone.
     */
    public boolean downloadFile(ICatchFile file, String localPath) {
        return JCameraPlayback.downloadFile_Jni(sessionID, NativeFile.toString(file), localPath);
    }
}
