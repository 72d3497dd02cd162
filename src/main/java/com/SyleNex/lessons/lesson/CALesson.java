package com.SyleNex.lessons.lesson;

import com.SyleNex.common.CoinsAnimationActivity;

/**
 * The lesson screen, a host of the coin animation in lesson mode. The lesson's own content is not
 * in this build: the screen shows nothing and earns no coins.
 */
public class CALesson extends CoinsAnimationActivity {

    /**
     * Called by CoinsAnimation when its lesson-mode animation has ended.
     */
    public void coinsAnimationEnd() {
    }

    @Override
    public int getEarnedCoins() {
        return 0;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return 0;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    /**
     * Returns -1: the lesson has no earlier score.
     */
    @Override
    public int getLastHighestEarnedCoins() {
        return -1;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public void showEndPopup() {
    }
}
