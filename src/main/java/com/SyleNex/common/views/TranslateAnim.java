/*
 * Holds a TranslateAnimation still by pushing its start time forward on each frame while paused,
 * so the elapsed time stays fixed; resume() lets time run on from there.
 */
package com.SyleNex.common.views;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * A translate animation that can be paused and resumed where it stands.
 */
public class TranslateAnim extends TranslateAnimation {

    private long elapsedAtPause = 0;
    private boolean paused = false;

    public TranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (paused && elapsedAtPause == 0) {
            // The first paused frame records the elapsed time; later frames keep it, e.g. 400 ms,
            // by moving the start time.
            elapsedAtPause = currentTime - getStartTime();
        }
        if (paused) {
            setStartTime(currentTime - elapsedAtPause);
        }
        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause() {
        elapsedAtPause = 0;
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
