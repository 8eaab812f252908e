/*
 * Reads the device ringer mode from AudioManager and plays the default notification sound once.
 */
package com.syvotec.wozhuan3.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

public class RingerUtils {
    /**
     * Holds the player from the most recent playRingtone call; each new call replaces it.
     */
    static MediaPlayer player;

    /**
     * True only for RINGER_MODE_NORMAL. Silent, vibrate and any other value fall through to false.
     */
    public static boolean isRingerNormal(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                break;
            case AudioManager.RINGER_MODE_NORMAL: {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for RINGER_MODE_VIBRATE; every other mode returns false.
     */
    public static boolean isVibrateMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE: {
                return true;
            }
        }
        return false;
    }

    /**
     * MediaPlayer.create returns null when the default notification sound cannot be opened, and
     * then nothing plays. The completion listener releases the player once playback ends.
     */
    public static void playRingtone(Context context) {
        player = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}
