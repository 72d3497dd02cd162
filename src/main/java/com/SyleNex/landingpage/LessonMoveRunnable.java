/*
 * Plays the move of the enlarged lesson views on the UI thread. The card, name and description
 * each get a 150 ms set that scales them up about their centres while they travel from the
 * matching child of the source item to their own laid-out place. The runnable then hides the view
 * from animateTransitions, shows the popup container, and pops in its first three children one
 * after another. The last popup's end listener goes on to the lock overlay.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.helloenglish.b2b.R;

public class LessonMoveRunnable implements Runnable {
    public final LessonCardLayoutRunnable layoutRunnable;

    public LessonMoveRunnable(LessonCardLayoutRunnable lessonCardLayoutRunnable) {
        layoutRunnable = lessonCardLayoutRunnable;
    }

    @Override
    public void run() {
        // With true, the children share the set's interpolator, and the 150 ms duration set here
        // is pushed down to every child added.
        final AnimationSet cardSet = new AnimationSet(true);
        cardSet.setStartOffset(0);
        cardSet.setFillAfter(true);
        cardSet.setDuration(150);

        layoutRunnable.listener.cardLayout.clearAnimation();


        // The card grows from 1x to 1.5x about its centre and, through fillAfter, stays enlarged.
        Animation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        cardSet.addAnimation(scaleAnimation);

        // The move starts at the item image's place and ends at zero offset. Example: multiplier 2
        // and card left 174 give fromX = 32 - 174 = -142; offsetY 300, item image top 10 and card
        // top 60 give fromY = 250.
        Animation translateAnimation = new TranslateAnimation((NewMainActivity.isB2bContentDownloadServiceStarted(layoutRunnable.listener.activity)*16) - layoutRunnable.listener.cardLayout.getLeft(), 0.0f, layoutRunnable.listener.offsetY + layoutRunnable.listener.itemView.findViewById(R.id.lessonImage).getTop() - layoutRunnable.listener.cardLayout.getTop(), 0.0f);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new LessonMoveImageListener(this));
        cardSet.addAnimation(translateAnimation);

        // setAnimation only attaches the set; start() makes it begin on the next frame drawn.
        layoutRunnable.listener.cardLayout.setAnimation(cardSet);

        cardSet.start();

        final AnimationSet nameSet = new AnimationSet(true);
        nameSet.setStartOffset(0);
        nameSet.setFillAfter(true);
        nameSet.setDuration(150);

        // Same pattern for nameView, with a 2.8x scale and a base of 72.
        scaleAnimation = new ScaleAnimation(1.0f, 2.8f, 1.0f, 2.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        nameSet.addAnimation(scaleAnimation);

        translateAnimation = new TranslateAnimation((NewMainActivity.isB2bContentDownloadServiceStarted(layoutRunnable.listener.activity)*72) - layoutRunnable.listener.nameView.getLeft(), 0.0f, layoutRunnable.listener.offsetY + layoutRunnable.listener.itemView.findViewById(R.id.name).getTop() - layoutRunnable.listener.nameView.getTop(), 0.0f);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new LessonMoveNameListener(this));
        nameSet.addAnimation(translateAnimation);

        layoutRunnable.listener.nameView.setAnimation(nameSet);

        nameSet.start();

        final AnimationSet descriptionSet = new AnimationSet(true);
        descriptionSet.setStartOffset(0);
        descriptionSet.setFillAfter(true);
        descriptionSet.setDuration(150);

        // The description grows only to 1.2x, also from a base of 72.
        scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        descriptionSet.addAnimation(scaleAnimation);

        translateAnimation = new TranslateAnimation((NewMainActivity.isB2bContentDownloadServiceStarted(layoutRunnable.listener.activity)*72) - layoutRunnable.listener.descriptionView.getLeft(), 0.0f, layoutRunnable.listener.offsetY + layoutRunnable.listener.itemView.findViewById(R.id.description).getTop() - layoutRunnable.listener.descriptionView.getTop(), 0.0f);
        translateAnimation.setStartOffset(0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new LessonMoveDescriptionListener(this));
        descriptionSet.addAnimation(translateAnimation);

        layoutRunnable.listener.descriptionView.setAnimation(descriptionSet);

        descriptionSet.start();

        NewMainActivity.animateTransitions(layoutRunnable.listener.activity).setVisibility(View.GONE);
        layoutRunnable.listener.popupContainer.setVisibility(View.VISIBLE);

        // The tiles start at 150, 200 and 250 ms, after the 150 ms moves end. popupContainer needs
        // at least three children, since getChildAt returns null past the end. Passing i lets
        // TilePopupEndListener act on the last tile only.
        for (int i = 0; i < 3; i++) {
            Animation anim = AnimationUtils.loadAnimation(layoutRunnable.listener.activity.getApplicationContext(), R.anim.homework_tile_popup_in);
            anim.setDuration(150);
            anim.setStartOffset(150 + 50*i);
            anim.setInterpolator(new OvershootInterpolator(0.8f));
            anim.setAnimationListener(new TilePopupEndListener(this, i));
            layoutRunnable.listener.popupContainer.getChildAt(i).startAnimation(anim);
        }
    }
}
