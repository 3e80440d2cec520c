package com.lannotix.panorama.Presenter;

import android.os.Environment;

import com.lannotix.panorama.data.entity.LocalPbItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the photos or videos this module keeps on the phone.
 */
public class LocalMultiPbPresenter {
    /**
     * fileType 1 lists the photo folder, any other value the video folder; files come in name
     * order.
     */
    public List<LocalPbItemInfo> getLocalFileList(int fileType) {
        String folder = fileType == 1 ? "/DCIM/720Cam/720photo/" : "/DCIM/720Cam/720video/";
        File[] files = new File(Environment.getExternalStorageDirectory().toString() + folder).listFiles();
        List<LocalPbItemInfo> list = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    list.add(new LocalPbItemInfo(file));
                }
            }
        }
        return list;
    }
}
