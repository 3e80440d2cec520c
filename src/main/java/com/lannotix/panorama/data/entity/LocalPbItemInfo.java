package com.lannotix.panorama.data.entity;

import java.io.File;

/**
 * A photo or video stored on this phone, shown in a local file list.
 */
public class LocalPbItemInfo {
    private File file;

    public LocalPbItemInfo(File file) {
        this.file = file;
    }

    public String getFilePath() {
        return file.getPath();
    }
}
