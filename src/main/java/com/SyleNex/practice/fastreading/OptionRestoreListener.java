/*
 * Final step of the answer feedback: hides the chip, paints the progress block for the answered
 * question green or red, then shows the next question or moves on to the next paragraph.
 * questionIndex already points past the answered question, so its value 1, 2 or 3 names the block
 * to paint, and other values paint nothing.
 */
package com.SyleNex.practice.fastreading;

import android.animation.Animator;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.helloenglish.b2b.R;

import org.json.JSONException;

public class OptionRestoreListener implements Animator.AnimatorListener {
    public final OptionClearListener clear;

    public OptionRestoreListener(OptionClearListener clear) {
        this.clear = clear;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        clear.slide.task.broadcast.optionAnimationText.clearAnimation();
        clear.slide.task.broadcast.optionAnimationText.setVisibility(View.GONE);
        // Without braces, each first else belongs to the showCorrect test and each second else to
        // the questionIndex test.
        if (clear.slide.task.broadcast.questionIndex == 1)
            if (clear.slide.task.showCorrect)
                clear.slide.task.broadcast.firstProgressBlock.setBackgroundColor(ContextCompat.getColor(clear.slide.task.broadcast, R.color.ca_green));
            else
                clear.slide.task.broadcast.firstProgressBlock.setBackgroundColor(ContextCompat.getColor(clear.slide.task.broadcast, R.color.ca_red));
        else if (clear.slide.task.broadcast.questionIndex == 2)
            if (clear.slide.task.showCorrect)
                clear.slide.task.broadcast.secondProgressBlock.setBackgroundColor(ContextCompat.getColor(clear.slide.task.broadcast, R.color.ca_green));
            else
                clear.slide.task.broadcast.secondProgressBlock.setBackgroundColor(ContextCompat.getColor(clear.slide.task.broadcast, R.color.ca_red));
        else if (clear.slide.task.broadcast.questionIndex == 3)
            if (clear.slide.task.showCorrect)
                clear.slide.task.broadcast.thirdProgressBlock.setBackgroundColor(ContextCompat.getColor(clear.slide.task.broadcast, R.color.ca_green));
            else
                clear.slide.task.broadcast.thirdProgressBlock.setBackgroundColor(ContextCompat.getColor(clear.slide.task.broadcast, R.color.ca_red));

        try
        {
            // With three questions, questionIndex 3 ends the paragraph; paragraphIndex goes up
            // before startWordStream, which uses it to choose between the next paragraph and
            // finishGame.
            if(clear.slide.task.broadcast.questionIndex < clear.slide.task.broadcast.currentParagraph.getJSONArray("Questions").length())
                clear.slide.task.broadcast.showNextQuestion();
            else
            {
                clear.slide.task.broadcast.paragraphIndex ++;
                clear.slide.task.broadcast.startWordStream();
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
