package com.lannotix.panorama.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class MediaRefresh {
    /**
     * Asks the media scanner to add the file, so that gallery apps show it; returns at once.
     */
    public static void scanFileAsync(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(intent);
    }
}
