package com.SyleNex.landingpage;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades the card, name and description in where they lie, each shown by its TileIntro listener
 * when its fade starts.
 */
public class TileIntroRunnable implements Runnable {
    public final LessonCardLayoutRunnable layoutRunnable;

    public TileIntroRunnable(LessonCardLayoutRunnable lessonCardLayoutRunnable) {
        layoutRunnable = lessonCardLayoutRunnable;
    }

    @Override
    public void run() {
        layoutRunnable.listener.cardLayout.startAnimation(fadeIn(new TileIntroImageListener(this)));
        layoutRunnable.listener.nameView.startAnimation(fadeIn(new TileIntroNameListener(this)));
        layoutRunnable.listener.descriptionView.startAnimation(fadeIn(new TileIntroDescriptionListener(this)));
    }

    private static Animation fadeIn(Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(150);
        animation.setAnimationListener(listener);
        return animation;
    }
}
