/*
 * Makes the name view visible when its translate animation reports its start, so the name is shown
 * from the first frame of its move.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class LessonMoveNameListener extends CAAnimationListener {
    public final LessonMoveRunnable moveRunnable;

    public LessonMoveNameListener(LessonMoveRunnable moveRunnable) {
        this.moveRunnable = moveRunnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        moveRunnable.layoutRunnable.listener.nameView.setVisibility(View.VISIBLE);
    }
}
