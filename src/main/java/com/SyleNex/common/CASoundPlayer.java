package com.SyleNex.common;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Plays short sounds of the app's raw resources.
 */
public class CASoundPlayer {

    private final Context context;
    private final SoundPool soundPool;

    public CASoundPlayer(Context context, int maxStreams) {
        this.context = context;
        soundPool = new SoundPool.Builder().setMaxStreams(maxStreams)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
    }

    /**
     * Loads the raw sound and returns its id for play.
     */
    public int load(int rawResId, int priority) {
        return soundPool.load(context, rawResId, priority);
    }

    public void play(int soundId) {
        soundPool.play(soundId, 1, 1, 1, 0, 1);
    }

    public void release() {
        soundPool.release();
    }
}
