package com.SyleNex.practice.taco;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SyleNex.common.CAAnimationListener;
import com.helloenglish.b2b.R;

import java.util.Locale;

/**
 * Runs the spelling bee's end screen once the end strip has slid up: a second later the strip
 * grows over the screen, then the result shows (in a lesson the coin stack and the score table,
 * in practice the words spelled right), with the end buttons; a homework game shows, a second
 * later still, whether it passed and the bonus earned.
 */
public class EndStripAnimationListener extends CAAnimationListener {

    private final JumbleBeeNative game;

    public EndStripAnimationListener(JumbleBeeNative game) {
        this.game = game;
    }

    /**
     * The strip is up: a trumpet for a new best, then the strip grows and the result follows.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        game.coinsAnimation.playTransitionSound();
        if (game.getEarnedCoins() > Math.max(game.getLastHighestEarnedCoins(), 0)) {
            game.playTrumpetSound();
        }
        final LinearLayout strip = game.taskEndStrip;
        // Kept so that a later end popup gives the strip this height again.
        game.popupHeight = strip.getHeight();
        ValueAnimator grow = ValueAnimator.ofInt(strip.getHeight(), (int) (game.screenHeightDp * game.density));
        grow.setDuration(300);
        grow.setStartDelay(1000);
        grow.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                strip.getLayoutParams().height = (Integer) animator.getAnimatedValue();
                strip.requestLayout();
            }
        });
        grow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (game.isHomeWork()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showHomeworkResult();
                        }
                    }, 1000);
                } else {
                    showScore();
                    game.coinsAnimation.showEndPopUpNextChallengeButton(game.nextChallengeButton);
                    game.coinsAnimation.showEndPopUpPlayAgainButton(game.playAgainButton);
                    game.endPopUpLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        grow.start();
    }

    /**
     * Hides the strip and shows the score: the coin stack and the score table in a lesson, the
     * words spelled right in practice.
     */
    private void showScore() {
        game.taskEndStrip.clearAnimation();
        game.taskEndStrip.setVisibility(View.GONE);
        if (game.practiceMode == 0) {
            game.coinsAnimation.showCoinStack(0);
            game.coinsAnimation.showEndScoreTable();
        } else {
            game.sadMonster.setImageResource(R.drawable.jelly_monster_2);
            game.sadMonster.setVisibility(View.VISIBLE);
            game.findViewById(R.id.coinStackNewScreen).setVisibility(View.GONE);
            game.endPopupText.setText(String.format(Locale.US, game.getString(R.string.jumble_bee_practice_score), game.getEarnedCoins()));
        }
        game.coinsAnimation.showEndPopUpText(game.endPopupText);
    }

    /**
     * Shows the score with the way back to the homework, and whether the homework passed: the
     * earned share of the coins at stake against its pass percent. A pass shows the bonus
     * earned now; a fail offers to play again.
     */
    private void showHomeworkResult() {
        showScore();
        game.coinsAnimation.showEndPopUpBackToHomeWorkButton(game.homeworkButton);
        game.coinsAnimation.showEndPopUpNextChallengeButton(game.nextChallengeButton);
        int earnedCoins = game.getEarnedCoins();
        int max = Math.max(earnedCoins + game.getFailedToEarnedCoins(), 1);
        if (earnedCoins * 100 / max < game.passingPercent) {
            game.coinsAnimation.showEndPopUpPlayAgainButton(game.playAgainButton);
            game.endPopupText.setText(game.getString(R.string.homework_not_passed));
        } else {
            if (!game.homeworkCompleted) {
                game.findViewById(R.id.bonusTableRow).setVisibility(View.VISIBLE);
                ((TextView) game.findViewById(R.id.bonus_score)).setText(game.getBonusCoins() + " Coins");
            }
            game.endPopupText.setText(String.format(Locale.US, game.getString(R.string.coins_home_work), game.coinsAnimation.improvedScoreWithBonus));
        }
        game.endPopUpLayout.setVisibility(View.VISIBLE);
    }
}
