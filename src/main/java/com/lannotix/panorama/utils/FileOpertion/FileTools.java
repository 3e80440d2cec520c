package com.lannotix.panorama.utils.FileOpertion;

import java.io.File;

public class FileTools {
    /**
     * Returns path itself when no such file exists, otherwise the first free name with _1, _2, ...
     * before the extension, e.g. a/SA01.JPG becomes a/SA01_1.JPG.
     */
    public static String chooseUniqueFilename(String path) {
        if (!new File(path).exists()) {
            return path;
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        String base = dot > slash ? path.substring(0, dot) : path;
        String extension = dot > slash ? path.substring(dot) : "";
        int i = 1;
        while (new File(base + "_" + i + extension).exists()) {
            i++;
        }
        return base + "_" + i + extension;
    }
}
