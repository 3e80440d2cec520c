/*
 * Static helpers for the command and callback classes. They map camera message names to
 * HZCameraEvent values, join, search and slice byte arrays, convert between strings and UTF-8
 * bytes, compare dotted version strings and write EXIF tags into an existing file. The class keeps
 * no state. Several helpers return null rather than an empty result, so callers must check for
 * null.
 */
package com.bralelor.camera.library.command;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ProtocolUtils {
    /**
     * Matches exact, case-sensitive names; a null, empty or unlisted name gives kUnknown.
     */
    public static HZCameraEvent parseEvent(String messageName) {
        if (TextUtils.isEmpty(messageName)) {
            return HZCameraEvent.kUnknown;
        }
        HZCameraEvent result;
        if (messageName.equals("setWhiteBalance")) {
            result = HZCameraEvent.kSetWhiteBalance;
        } else if (messageName.equals("sendInfoCmd")) {
            result = HZCameraEvent.kNotifySystemInformation;
        } else if (messageName.equals("setDelayTimeHardware")) {
            result = HZCameraEvent.kSetTakePhotoDelayInterval;
        } else if (messageName.equals("takePhoto")) {
            result = HZCameraEvent.kTakePhoto;
        } else if (messageName.equals("setSteeringPosition")) {
            result = HZCameraEvent.kSetSteeringMachinePoint;
        } else if (messageName.equals("getOnePicture")) {
            result = HZCameraEvent.kRequestPhotoResFile;
        } else if (messageName.equals("setSysTime")) {
            result = HZCameraEvent.kSetSystemTime;
        } else if (messageName.equals("getFileNameList")) {
            result = HZCameraEvent.kRequestPhotoResNameList;
        } else if (messageName.equals("deletePartFile")) {
            result = HZCameraEvent.kDeletePhotoResByNameList;
        } else if (messageName.equals("deleteAllFile")) {
            result = HZCameraEvent.kDeleteAllPhotoRes;
        } else if (messageName.equals("getCalibrationTable")) {
            result = HZCameraEvent.kRequestCalibrationTable;
        } else if (messageName.equals("client_more_than_one")) {
            result = HZCameraEvent.kCameraInUsed;
        } else {
            result = HZCameraEvent.kUnknown;
        }
        return result;
    }

    /**
     * Copies into a new array whenever there is data, even if only one side is non-empty. Null or
     * empty input on both sides gives null, not an empty array.
     */
    public static byte[] concatBytes(byte[] first, byte[] second) {
        int len1 = first != null ? first.length : 0;
        int len2 = second != null ? second.length : 0;
        byte[] bytes = null;
        if (len1 > 0 && len2 > 0) {
            bytes = new byte[len1 + len2];
            System.arraycopy(first, 0, bytes, 0, len1);
            System.arraycopy(second, 0, bytes, len1, len2);
        } else if (len1 > 0) {
            bytes = new byte[len1];
            System.arraycopy(first, 0, bytes, 0, len1);
        } else if (len2 > 0) {
            bytes = new byte[len2];
            System.arraycopy(second, 0, bytes, 0, len2);
        }
        return bytes;
    }

    /**
     * Returns the trimmed path only for an existing, readable regular file, so a directory or a
     * missing file gives null.
     */
    public static String validFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String trimmedPath = filePath.trim();
        File file = new File(trimmedPath);
        if (file.exists() && file.isFile() && file.canRead()) {
            return trimmedPath;
        }
        return null;
    }

    /**
     * A null or empty string gives null rather than an empty array.
     */
    public static byte[] toUtf8Bytes(String binaryString) {
        if (TextUtils.isEmpty(binaryString)) {
            return null;
        }
        return binaryString.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Compares dot-separated numbers from left to right, padding the shorter version with zeros.
     * So 1.2.1 beats 1.2, 1.10 beats 1.9, and 1.2 against 1.2.0 is not newer. An empty oldVer is
     * checked first, so it makes any newVer newer, and two empty strings give true.
     */
    public static boolean isVersionNewer(String newVer, String oldVer) {
        if (TextUtils.isEmpty(oldVer)) {
            return true;
        }
        if (TextUtils.isEmpty(newVer)) {
            return false;
        }
        String[] newVerValues = newVer.trim().split("\\.");
        int newVerNum = newVerValues.length;
        String[] oldVerValues = oldVer.trim().split("\\.");
        int oldVerNum = oldVerValues.length;
        int maxNum = newVerNum;
        if (oldVerNum > maxNum) {
            maxNum = oldVerNum;
        }
        for (int i = 0; i < maxNum; ++i) {
            int newNumber = 0;
            int oldNumber = 0;
            if (i < newVerNum) {
                // Each part must be a decimal integer; any other text makes Integer.valueOf throw
                // NumberFormatException, which is not caught here.
                newNumber = Integer.valueOf(newVerValues[i]);
            }
            if (i < oldVerNum) {
                oldNumber = Integer.valueOf(oldVerValues[i]);
            }
            if (newNumber != oldNumber) {
                return newNumber > oldNumber;
            }
        }
        return false;
    }

    /**
     * Returns the start index of the first occurrence of bytes inside data, or -1. For the pattern
     * {2,3} in {1,2,3}, last is 1; i=0 fails on its first byte and i=1 matches, so the result is
     * 1. An empty pattern returns 0, and both arrays must be non-null.
     */
    public static int indexOfBytes(byte[] bytes, byte[] data) {
        if (bytes.length > data.length) {
            return -1;
        }

        int dataTotal = data.length;
        int patternLength = bytes.length;
        int last = dataTotal - patternLength;
        int i = 0;
        while (i <= last) {
            boolean equals = true;
            int j = 0;
            while (true) {
                if (j < patternLength) {
                    if (bytes[j] != data[i + j]) {
                        equals = false;
                        break;
                    } else {
                        ++j;
                    }
                } else {
                    break;
                }
            }
            if (equals) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Sets every entry whose key and value are both non-empty, then saves once. It returns true
     * only after saveAttributes completes. An invalid path, a null or empty map, or an IOException
     * gives false, while a map whose entries are all skipped still saves and returns true.
     */
    public static boolean writeExifAttributes(String filePath, Map<String, String> values) {
        String validPath = ProtocolUtils.validFilePath(filePath);
        boolean modified = false;
        if (validPath != null) {
            if (values != null && values.size() > 0) {
                try {
                    androidx.exifinterface.media.ExifInterface exifHdl = new androidx.exifinterface.media.ExifInterface(validPath);
                    Iterator<Map.Entry<String, String>> iter = values.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            exifHdl.setAttribute(key, value);
                            String message = new StringBuilder()
                                    .append("WRITE: ")
                                    .append(key).append(": ")
                                    .append(value)
                                    .toString();
                        }
                    }
                    exifHdl.saveAttributes();
                    modified = true;
                } catch (IOException e) {
                    Log.w("HZPhotoExifHelper", "Write exif info failed.");
                }
            }
        }
        return modified;
    }

    /**
     * Returns null when the range runs past the end: idx 8 with length 4 on a 10-byte array needs
     * 12 bytes.
     */
    public static byte[] copyRange(byte[] src, int idx, int length) {
        if (src.length < idx + length) {
            return null;
        }
        byte[] newBytes = new byte[length];
        System.arraycopy(src, idx, newBytes, 0, length);
        return newBytes;
    }


    /**
     * Null entries are skipped in both passes, so a list holding only nulls gives a zero-length
     * array, while a null or empty list gives null.
     */
    public static byte[] concatByteArrays(ArrayList<byte[]> byteArrays) {
        if (byteArrays == null || byteArrays.size() <= 0) {
            return null;
        }
        int len = 0;
        for (byte[] bytes : byteArrays) {
            if (bytes != null) {
                len += bytes.length;
            }
        }
        ByteBuffer buffer = ByteBuffer.wrap(new byte[len]);
        for (byte[] array : byteArrays) {
            if (array != null && array.length > 0) {
                buffer.put(array);
            }
        }
        return buffer.array();
    }

    /**
     * String.trim strips every character up to U+0020, so trailing NUL padding and whitespace are
     * removed; null or empty input gives null.
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes != null && bytes.length > 0) {
            return new String(bytes, StandardCharsets.UTF_8).trim();
        }
        return null;
    }
}
