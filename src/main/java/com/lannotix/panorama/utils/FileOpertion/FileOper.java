package com.lannotix.panorama.utils.FileOpertion;

import java.io.File;

public class FileOper {
    /**
     * Creates the directory and any missing parents.
     */
    public static void createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
