/*
 * Holds a panorama photo file name and converts between the four default part names and zero-based
 * part indexes.
 */
package com.bralelor.camera.library.callback;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class PanoramaPhotoResource {
    private String fileName;

    public PanoramaPhotoResource(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    private static final int kPanoramaPartsNumber = 4;

    /**
     * Returns IMG_1 through IMG_4 in order, numbered from one.
     */
    public ArrayList<String> listDefaultNames() {
        ArrayList<String> fileNames = new ArrayList<>(kPanoramaPartsNumber);
        for (int i = 0; i < kPanoramaPartsNumber; ++i) {
            int index = i + 1;
            fileNames.add("IMG_" + index);
        }
        return fileNames;
    }

    /**
     * Returns the number after the last underscore minus one, so IMG_3 gives 2. With no underscore
     * the whole trimmed name is parsed, so 3 also gives 2. Empty input, a trailing underscore or a
     * non-numeric suffix gives -1, and so does IMG_0.
     */
    public static int parseFileIndex(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }
        String newFileName = fileName.trim();
        int len = newFileName.length();
        int idx = newFileName.lastIndexOf("_");
        int postfixIndex = -1;
        if (idx < len - 1) {
            String postfixString = newFileName.substring(idx + 1);
            try {
                postfixIndex = Integer.parseInt(postfixString);
                return postfixIndex - 1;
            } catch (NumberFormatException e) {
                Log.w("HZPanoramaPhotoResource", "Parse res file index failed.");
            }
        }
        return postfixIndex;
    }
}
