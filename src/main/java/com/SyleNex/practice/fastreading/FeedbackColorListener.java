/*
 * Last step of the answer feedback: when the height collapse ends it hides the answer copy,
 * colours the progress marker for the answered question and decides what comes next. With
 * questions left in the passage it calls advanceToNextQuestion; otherwise it advances passageIndex
 * and calls startBlockTower.
 */
package com.SyleNex.practice.fastreading;

import android.animation.Animator;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.helloenglish.b2b.R;

import org.json.JSONException;

public class FeedbackColorListener implements Animator.AnimatorListener {

    public final FeedbackCollapseListener collapseListener;
    public FeedbackColorListener(FeedbackCollapseListener collapseListener) {
        this.collapseListener = collapseListener;
    }
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // clearAnimation drops the slide's fill-after offset before the copy is hidden.
        collapseListener.slideRunnable.timerTask.game.optionAnimationText.clearAnimation();
        collapseListener.slideRunnable.timerTask.game.optionAnimationText.setVisibility(View.GONE);
        // questionIndex is 1 while the first question is answered, so 1, 2 and 3 pick
        // progressBlock1 to progressBlock3, and a higher value colours nothing.
        if (collapseListener.slideRunnable.timerTask.game.questionIndex == 1) {
            if (collapseListener.slideRunnable.timerTask.correct) {
                collapseListener.slideRunnable.timerTask.game.progressBlock1.setBackgroundColor(ContextCompat.getColor(collapseListener.slideRunnable.timerTask.game, R.color.ca_green));
            }
            else {
                collapseListener.slideRunnable.timerTask.game.progressBlock1.setBackgroundColor(ContextCompat.getColor(collapseListener.slideRunnable.timerTask.game, R.color.ca_red));
            }
        } else if (collapseListener.slideRunnable.timerTask.game.questionIndex == 2) {
            if (collapseListener.slideRunnable.timerTask.correct) {
                collapseListener.slideRunnable.timerTask.game.progressBlock2.setBackgroundColor(ContextCompat.getColor(collapseListener.slideRunnable.timerTask.game, R.color.ca_green));
            }
            else {
                collapseListener.slideRunnable.timerTask.game.progressBlock2.setBackgroundColor(ContextCompat.getColor(collapseListener.slideRunnable.timerTask.game, R.color.ca_red));
            }
        } else if (collapseListener.slideRunnable.timerTask.game.questionIndex == 3) {
            if (collapseListener.slideRunnable.timerTask.correct) {
                collapseListener.slideRunnable.timerTask.game.progressBlock3.setBackgroundColor(ContextCompat.getColor(collapseListener.slideRunnable.timerTask.game, R.color.ca_green));
            }
            else {
                collapseListener.slideRunnable.timerTask.game.progressBlock3.setBackgroundColor(ContextCompat.getColor(collapseListener.slideRunnable.timerTask.game, R.color.ca_red));
            }
        }
        try {
            // questionIndex counts questions shown, so a passage with three questions moves on
            // after the third, when it equals 3.
            if (collapseListener.slideRunnable.timerTask.game.questionIndex < collapseListener.slideRunnable.timerTask.game.currentQuestion.getJSONArray("Questions").length())
                collapseListener.slideRunnable.timerTask.game.advanceToNextQuestion();
            else {
                // Raised before startBlockTower, which later compares it with the passage count.
                collapseListener.slideRunnable.timerTask.game.passageIndex++;
                collapseListener.slideRunnable.timerTask.game.startBlockTower();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
