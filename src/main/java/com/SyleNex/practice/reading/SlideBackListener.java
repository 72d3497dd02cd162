/*
 * Chained after ResultPanelAnimListener, which passes itself in so this listener can reach the
 * game, the moved panel and the question number; once the slide back ends, the panel is hidden,
 * its bar button shows only the result icon, and advanceQuestion picks what comes next.
 */
package com.SyleNex.practice.reading;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.SyleNex.common.CAAnimationListener;

/**
 * Animation listener for the slide-back animation within result panel animation.
 * On animation end: shows the question buttons and the answered question's icon,
 * resets layout params and advances to the next question.
 */
class SlideBackListener extends CAAnimationListener {

    private final ResultPanelAnimListener resultPanelListener;

    SlideBackListener(ResultPanelAnimListener resultPanelListener) {
        this.resultPanelListener = resultPanelListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ResultPanelAnimListener rpl = resultPanelListener;
        rpl.view.clearAnimation();
        rpl.view.setVisibility(View.INVISIBLE);
        rpl.broadcast.question1.setVisibility(View.VISIBLE);
        rpl.broadcast.question2.setVisibility(View.VISIBLE);
        rpl.broadcast.question3.setVisibility(View.VISIBLE);
        if (rpl.questionNumber == 1) {
            // Text is cleared so only the icon set in animateResultPanel marks the button.
            rpl.broadcast.question1.setText("");
            rpl.broadcast.questionIcon1.setVisibility(View.VISIBLE);
        } else if (rpl.questionNumber == 2) {
            rpl.broadcast.question2.setText("");
            rpl.broadcast.questionIcon2.setVisibility(View.VISIBLE);
        } else if (rpl.questionNumber == 3) {
            rpl.broadcast.question3.setText("");
            rpl.broadcast.questionIcon3.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams answerPanelParams =
                (RelativeLayout.LayoutParams) rpl.view.getLayoutParams();
        // Undoes slideInPanel's top alignment, returning the panel to the bottom for its next use.
        answerPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        answerPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        rpl.view.setLayoutParams(answerPanelParams);

        rpl.broadcast.advanceQuestion();
    }
}
