/*
 * Makes the enlarged description visible once its move animation reports its start;
 * LessonCardAnimationListener had left it invisible until then.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class LessonMoveDescriptionListener extends CAAnimationListener {
    public final LessonMoveRunnable moveRunnable;

    public LessonMoveDescriptionListener(LessonMoveRunnable moveRunnable) {
        this.moveRunnable = moveRunnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        moveRunnable.layoutRunnable.listener.descriptionView.setVisibility(View.VISIBLE);
    }
}
