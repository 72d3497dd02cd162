package com.SyleNex.practice.taco;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAAnimationListener;
import com.helloenglish.b2b.R;

/**
 * Follows the bee that carries a tapped letter. When the bee reaches the flower, the flower fades
 * and the bee flies on to the letter's cell; when it lands, the letter is placed in the cell, the
 * bee leaves and the game checks whether the word is complete.
 */
public class BeeFlightListener extends CAAnimationListener {

    /**
     * The second leg takes 600 ms, so a bee lands at least 800 ms after the tap: after the game
     * has moved past the last letter of the word (700 ms after its tap).
     */
    private static final int LEG_TO_CELL_MS = 600;

    private final JumbleBeeNative game;
    private final float currentX;
    private final float destinationX;
    private final float currentY;
    private final float destinationY;
    private final int newPosition;
    private final View flowerLayout;
    private final CharSequence character;
    private final TextView hexagon;

    /**
     * Follows bee newPosition (from 1, the letter's position in the word), which is at the
     * tapped flower at (currentX, currentY) and flies to its cell at (destinationX,
     * destinationY), offsets from its own place. The cell's place on the screen (location) and the
     * tapped flower's text view are given too; the flight needs neither.
     */
    public BeeFlightListener(JumbleBeeNative game, float currentX, float destinationX, float currentY, float destinationY,
                             int newPosition, View flowerLayout, int[] location, CharSequence character, TextView tappedFlower,
                             TextView hexagon) {
        this.game = game;
        this.currentX = currentX;
        this.destinationX = destinationX;
        this.currentY = currentY;
        this.destinationY = destinationY;
        this.newPosition = newPosition;
        this.flowerLayout = flowerLayout;
        this.character = character;
        this.hexagon = hexagon;
    }

    /**
     * The bee is at the flower: the flower fades and the bee flies to the cell.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        final int index = newPosition - 1;
        final View bee = game.beeViews.get(index);
        game.fadeOutFlowerView(flowerLayout, index);

        TranslateAnimation toCell = new TranslateAnimation(currentX, destinationX, currentY, destinationY);
        toCell.setDuration(LEG_TO_CELL_MS);
        toCell.setFillAfter(true);
        toCell.setInterpolator(new LinearInterpolator());
        toCell.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                placeLetter(bee, index);
            }
        });
        bee.startAnimation(toCell);
    }

    /**
     * The bee has landed: the letter shows in its cell, the bee leaves, the letter is no longer
     * in flight, and the game checks for the word's end.
     */
    private void placeLetter(View bee, int index) {
        hexagon.setText(character);
        hexagon.setTextColor(ContextCompat.getColor(game, R.color.hexagon_letter));
        bee.clearAnimation();
        bee.setVisibility(View.INVISIBLE);
        if (index < game.letterCorrectFlags.size()) {
            game.letterCorrectFlags.set(index, false);
        }
        game.checkNextQuestion();
    }
}
