package com.SyleNex.lessons.lesson;

import com.SyleNex.common.CoinsAnimationActivity;

/**
 * The lesson screen, a host of the coin animation in lesson mode.
 */
public abstract class CALesson extends CoinsAnimationActivity {

    /**
     * Called by CoinsAnimation when its lesson-mode animation has ended.
     */
    public abstract void coinsAnimationEnd();
}
