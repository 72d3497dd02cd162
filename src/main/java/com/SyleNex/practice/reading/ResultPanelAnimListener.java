package com.SyleNex.practice.reading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.views.TranslateAnim;

/**
 * onAnimationEnd for result panel animation.
 * Starts a second TranslateAnim (slide back down) on the view,
 * then wires up SlideBackListener to reset layout and advance logic.
 */
class ResultPanelAnimListener extends AnimatorListenerAdapter {

    final ReadingComprehensionBroadcast broadcast;
    final View view;
    /**
     * questionNumber is fixed when the listener is made, so the slide-back acts on the question
     * just answered.
     */
    final int questionNumber;

    ResultPanelAnimListener(ReadingComprehensionBroadcast broadcast, View view, int questionNumber) {
        this.broadcast = broadcast;
        this.view = view;
        this.questionNumber = questionNumber;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Slides the panel back down by half the screen height less 100 dp, the reverse of
        // slideInPanel, e.g. 960 - 300 = 660 px at density 3 on a 640 dp screen.
        float transitionDistance = broadcast.screenHeightDp * broadcast.density / 2
                - 100 * broadcast.density;
        Animation slideBackTranslation = new TranslateAnim(0, 0, 0, transitionDistance);
        slideBackTranslation.setStartOffset(0);
        slideBackTranslation.setDuration(300);
        slideBackTranslation.setFillAfter(true);
        slideBackTranslation.setAnimationListener(new SlideBackListener(this));
        view.startAnimation(slideBackTranslation);
    }
}
