/*
 * Stand-in for the vendor's native access to the files on the camera (JNI). Without the native
 * library and a camera there are no files (null list text) and no download succeeds.
 */
package com.evsalor.control.core.jni;

public class JCameraPlayback {
    /**
     * The files as ';'-separated JSON records read by NativeFile.toIcatchFiles.
     */
    public static String listFiles_Jni(int sessionID, int fileType) {
        return null;
    }

    /**
     * file is one JSON record as written by NativeFile.toICatchFile(ICatchFile).
     */
    public static boolean downloadFile_Jni(int sessionID, String file, String localPath) {
        return false;
    }
}
