/*
 * Stand-in for the vendor's native access to the files on the camera (JNI): it lists and downloads
 * the photos of the stand-in camera (JCamera) that the session is prepared with. A session without
 * a camera has no files (null list text) and no download succeeds.
 */
package com.evsalor.control.core.jni;

import com.evsalor.control.core.util.type.NativeFile;

public class JCameraPlayback {
    /**
     * The files as ';'-separated JSON records read by NativeFile.toIcatchFiles.
     */
    public static String listFiles_Jni(int sessionID, int fileType) {
        JCamera camera = JCamera.getCamera_Jni(sessionID);
        return camera == null ? null : camera.listFiles(fileType);
    }

    /**
     * file is one JSON record as written by NativeFile.toString(ICatchFile).
     */
    public static boolean downloadFile_Jni(int sessionID, String file, String localPath) {
        JCamera camera = JCamera.getCamera_Jni(sessionID);
        return camera != null && camera.download(NativeFile.toICatchFile(file), localPath);
    }
}
