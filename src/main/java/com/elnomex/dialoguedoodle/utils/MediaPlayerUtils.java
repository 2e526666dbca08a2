/*
 * Plays short sound clips from the app's assets through one shared MediaPlayer, and plays nothing
 * when AppUtils reports app sound as off. Callers get the singleton from getInstance and call
 * initMediaPlayer or initMediaPlayerShort for each sound; each call stops any clip in progress and
 * replaces it. destroy releases the player and clears both static references, after which
 * getInstance rebuilds them.
 */
package com.elnomex.dialoguedoodle.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.elnomex.dialoguedoodle.constants.AppConstants;

public class MediaPlayerUtils {

    private AssetFileDescriptor assetFileDescriptor = null;
    private static MediaPlayerUtils mediaPlayerController = new MediaPlayerUtils();
    /**
     * One player for the whole process, so starting a new clip always cuts off the previous one.
     */
    private static MediaPlayer mediaPlayer = new MediaPlayer();

    private MediaPlayerUtils() {
    }

    public static MediaPlayerUtils getInstance() {
        // Both statics are null only after destroy(); this branch rebuilds the controller and a
        // fresh player.
        if (mediaPlayerController == null) {
            mediaPlayerController = new MediaPlayerUtils();
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayerController;
    }


    public void initMediaPlayer(Context context, String mediaFileNameWithExtension) {
        //get app sound preference
        boolean isSoundEnabled = AppUtils.getInstance().isAppSoundEnabled(context);
        // Returns without playing when sound is off, or when destroy() has cleared the player.
        if (mediaPlayer == null || context == null || !isSoundEnabled) {
            return;
        }
        try {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            assetFileDescriptor = context.getAssets().openFd(mediaFileNameWithExtension);
            // reset() returns the player to the idle state, the only state in which setDataSource
            // is accepted.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "error in initMediaPlayer");
            }
        }

    }

    public void initMediaPlayerShort(Context context, String mediaFileNameWithExtension) {
        //get app sound preference
        boolean isSoundEnabled = AppUtils.getInstance().isAppSoundEnabled(context);
        if (mediaPlayer == null || context == null || !isSoundEnabled) {
            return;
        }
        try {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            assetFileDescriptor = context.getAssets().openFd(mediaFileNameWithExtension);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
                    assetFileDescriptor.getLength() / 2);
            assetFileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "error in initMediaPlayer");
            }
        }

    }

    public void destroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Nulling both lets getInstance rebuild them; until then, init calls on an instance
        // fetched earlier return early.
        mediaPlayerController = null;
        mediaPlayer = null;
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

}
