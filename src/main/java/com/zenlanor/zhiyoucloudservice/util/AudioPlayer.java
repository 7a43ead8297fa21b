/*
 * Plays one audio source at a time through a single MediaPlayer kept in a static field. play
 * creates the player on first use and resets it on later calls, so a new clip cuts off the current
 * one. stop halts playback but keeps the player, while release frees it and clears the field so
 * the next play builds a fresh one.
 */
package com.zenlanor.zhiyoucloudservice.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioPlayer {

    private static MediaPlayer player;

    public static void play(String path, MediaPlayer.OnCompletionListener completionListener) {
        // 如果正在播放则打断
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false after the reset makes MediaPlayer call the completion
                    // listener, so the caller still learns that playback ended.
                    player.reset();
                    return false;
                }
            });
        } else {
            player.reset();
        }

        try {
            player.setOnCompletionListener(completionListener);
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception e) {
            // A path that cannot be played ends at once, as an error during playback does.
            completionListener.onCompletion(player);
        }
    }

    public static boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public static void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
        }
    }

    public static void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
