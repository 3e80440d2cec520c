/*
 * Converts between JSON text and ICatchFile objects in both directions, with no shared state
 * between the static methods. toIcatchFiles splits a semicolon-separated string and passes each
 * piece to toICatchFile. toICatchFile reads the same eleven keys that toString writes.
 */
package com.evsalor.control.core.util.type;

import com.evsalor.control.core.CoreLogger;
import com.evsalor.reliant.customer.type.ICatchFile;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeFile {
    /**
     * A null input returns an empty list. Otherwise each ";"-separated piece becomes one entry,
     * and that entry is null when the piece fails to parse or has a negative handle. For example,
     * "{...};{...}" yields two entries, and "" yields one null entry because an empty string is
     * not valid JSON.
     */
    public static List<ICatchFile> toIcatchFiles(String string) {
        List<ICatchFile> fileList = new LinkedList<>();
        if (string == null) {
            return fileList;
        }
        String[] strings = string.split(";");
        for (String s : strings) {
            fileList.add(toICatchFile(s));
        }
        return fileList;
    }

    /**
     * Every key must be present and convertible to its type, or the getter throws JSONException.
     * The catch then prints the stack trace and returns null, so one missing field discards the
     * whole entry.
     */
    public static ICatchFile toICatchFile(String string) {
        int fileHandle;
        String filePath;
        String fileName;
        String fileDate;
        long fileSize;
        double frameRate;
        int fileWidth;
        int fileHeight;
        int fileType;
        int fileProtection;
        int fileDuration;
        try {
            JSONObject jOb = new JSONObject(string);
            fileHandle = jOb.getInt("fileHandle");
            filePath = jOb.getString("filePath");
            fileName = jOb.getString("fileName");
            fileDate = jOb.getString("fileDate");
            fileSize = jOb.getLong("fileSize");
            frameRate = jOb.getDouble("frameRate");
            fileWidth = jOb.getInt("fileWidth");
            fileHeight = jOb.getInt("fileHeight");
            fileType = jOb.getInt("fileType");
            fileProtection = jOb.getInt("fileProtection");
            fileDuration = jOb.getInt("fileDuration");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        CoreLogger.logI("String2IcatchFile", "fileHandle: " + fileHandle);
        // A negative handle is treated as no file, even when every field parsed.
        if (fileHandle < 0) {
            return null;
        }
        // The constructor takes type before path and size before date, which is not the order the
        // keys were read in.
        return new ICatchFile(fileHandle, fileType, filePath, fileName, fileSize,
                fileDate, frameRate, fileWidth, fileHeight, fileProtection, fileDuration);
    }

    /**
     * Returns null if a put throws JSONException. With org.json this happens, for example, when
     * frameRate is NaN or infinite.
     */
    public static String toString(ICatchFile file) {
        int fileHandle;
        String filePath;
        String fileName;
        String fileDate;
        long fileSize;
        double frameRate;
        int fileWidth;
        int fileHeight;
        int fileType;
        int fileProtection;
        int fileDuration;
        JSONObject jOb = new JSONObject();
        try {
            CoreLogger.logI("File2String", "fileHandle: " + file.getFileHandle());
            fileHandle = file.getFileHandle();
            filePath = file.getFilePath();
            fileName = file.getFileName();
            fileDate = file.getFileDate();
            fileSize = file.getFileSize();
            frameRate = file.getFrameRate();
            fileWidth = file.getFileWidth();
            fileHeight = file.getFileHeight();
            fileType = file.getFileType();
            fileProtection = file.getFileProtection();
            fileDuration = file.getFileDuration();

            jOb.put("fileHandle", fileHandle);
            jOb.put("filePath", filePath);
            jOb.put("fileName", fileName);
            jOb.put("fileDate", fileDate);
            jOb.put("fileType", fileType);
            jOb.put("fileSize", fileSize);
            jOb.put("fileWidth", fileWidth);
            jOb.put("fileHeight", fileHeight);
            jOb.put("frameRate", frameRate);
            jOb.put("fileProtection", fileProtection);
            jOb.put("fileDuration", fileDuration);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Key order in the output text is decided by JSONObject, not by the order of the put
        // calls.
        return jOb.toString();
    }
}
