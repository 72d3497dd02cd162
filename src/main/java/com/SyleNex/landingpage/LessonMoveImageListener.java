/*
 * Makes the card layout visible when its translate animation reports its start, so the card is
 * shown from the first frame of its move.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class LessonMoveImageListener extends CAAnimationListener {
    public final LessonMoveRunnable moveRunnable;

    public LessonMoveImageListener(LessonMoveRunnable moveRunnable) {
        this.moveRunnable = moveRunnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        moveRunnable.layoutRunnable.listener.cardLayout.setVisibility(View.VISIBLE);
    }
}
