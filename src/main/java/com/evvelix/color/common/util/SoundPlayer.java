/*
 * Plays the app's sound effects through a two-stream SoundPool and looping background music
 * through a MediaPlayer. The pool and its sound ids are set up once, in the constructor, while a
 * new music player is created on each playBgMusic call. Every play method returns at once while
 * soundEnabled is false.
 */
package com.evvelix.color.common.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.evvelix.color.common.R;

public class SoundPlayer {
    private SoundPool soundPool;
    private int levelSoundId;
    private int successSoundId;

    private MediaPlayer bgPlayer = null;

    private boolean soundEnabled = true;

    private final Context context;

    public SoundPlayer(Context context) {
        this.context = context;
        loadSounds();
    }

    private void loadSounds() {
        // At most two effects play at once, on the music stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

        // 加载音效
        soundPool.load(context, R.raw.color_fail, 1);
        // The returned ids are what play needs later; SoundPool loads the sounds asynchronously
        // after this call.
        successSoundId = soundPool.load(context, R.raw.color_success, 1);
        levelSoundId = soundPool.load(context, R.raw.music_level, 1);
    }

    public void stopBgMusic() {
        if (bgPlayer != null) {
            bgPlayer.stop();
            bgPlayer.release();
            // Nulled so that release does not free this player again and the next playBgMusic
            // starts a new one.
            bgPlayer = null;
        }
    }

    public void playBgMusic() {
        if (!soundEnabled) {
            return;
        }

        // Each call replaces the player, stopping the one before. create returns null on failure,
        // and then nothing plays.
        stopBgMusic();
        bgPlayer = MediaPlayer.create(context, R.raw.music_bg);
        if (bgPlayer == null) {
            return;
        }

        try {
            bgPlayer.setLooping(true);
            // Errors from starting playback are printed and swallowed, leaving bgPlayer set.
            bgPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playLevelSound() {
        if (!soundEnabled) {
            return;
        }

        if (soundPool != null) {
            // Full volume on both channels, no repeat (loop 0), normal rate, priority 0.
            soundPool.play(levelSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public void playSuccessSound() {
        if (!soundEnabled) {
            return;
        }
        if (soundPool != null) {
            soundPool.play(successSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }

        if (bgPlayer != null) {
            bgPlayer.release();
        }
    }

    /**
     * Only gates later play calls; nothing already playing is stopped here, but stopBgMusic still
     * stops it.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
