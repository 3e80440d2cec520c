package com.lannotix.panorama.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the spoken prompts kept in the app's assets, one at a time.
 */
public class VoiceUtils {
    private static final String TAG = VoiceUtils.class.getSimpleName();
    private static VoiceUtils voiceUtils;
    private Context context;
    private MediaPlayer mediaPlayer;

    private VoiceUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VoiceUtils getVoiceUtils(Context context) {
        if (voiceUtils == null) {
            voiceUtils = new VoiceUtils(context);
        }
        return voiceUtils;
    }

    /**
     * Stops any prompt still playing, then plays the asset fileName; a missing asset is only
     * logged.
     */
    public void playVoice(String fileName) {
        end();
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(fileName);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + fileName, e);
        }
    }

    public void end() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
