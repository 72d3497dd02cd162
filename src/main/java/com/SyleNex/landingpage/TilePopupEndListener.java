/*
 * Listens for the end of each of the three popup tiles that LessonMoveRunnable starts, but acts
 * only for index 2. For that tile it shows the view from dialogHeight and clears the tile's
 * animation. If the level is locked, it fades in the lock overlay and puts the card and texts back
 * into a base state.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAAnimationListener;
import com.helloenglish.b2b.R;

public class TilePopupEndListener extends CAAnimationListener {
    public final LessonMoveRunnable moveRunnable;
    public final int index;

    public TilePopupEndListener(LessonMoveRunnable  runnable, int i) {
        this.moveRunnable = runnable;
        this.index = i;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The tiles start at 150, 200 and 250 ms and each lasts 150 ms, so index 2 ends last, at
        // 400 ms.
        if (index == 2) {
            NewMainActivity.dialogHeight(moveRunnable.layoutRunnable.listener.activity).setVisibility(View.VISIBLE);

            moveRunnable.layoutRunnable.listener.popupContainer.getChildAt(index).clearAnimation();

            if (moveRunnable.layoutRunnable.listener.level.isLocked()) {
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(50);
                fadeIn.setFillAfter(true);
                // The 50 ms fade uses fillAfter; TileFadeInEndListener then clears it and fixes
                // the layout's alpha at 1.
                fadeIn.setAnimationListener(new TileFadeInEndListener(this));
                // Both views are made visible before the fade starts, since an invisible view is
                // not drawn.
                moveRunnable.layoutRunnable.listener.lockText.setVisibility(View.VISIBLE);
                moveRunnable.layoutRunnable.listener.lockLayout.setVisibility(View.VISIBLE);
                moveRunnable.layoutRunnable.listener.lockLayout.startAnimation(fadeIn);

                // Restore initial values
                moveRunnable.layoutRunnable.listener.cardLayout.clearAnimation();
                // The enlarged card is hidden again, while the name and description are left
                // visible and switched to white text at full alpha.
                moveRunnable.layoutRunnable.listener.cardLayout.setVisibility(View.INVISIBLE);

                moveRunnable.layoutRunnable.listener.nameView.setTextColor(ContextCompat.getColor(moveRunnable.layoutRunnable.listener.activity, R.color.white));
                moveRunnable.layoutRunnable.listener.descriptionView.setTextColor(ContextCompat.getColor(moveRunnable.layoutRunnable.listener.activity, R.color.white));
                moveRunnable.layoutRunnable.listener.descriptionView.setAlpha(1.0f);
            }
        }
    }
}
