package com.SyleNex.common;

import com.SyleNex.app.CAActivity;

/**
 * The base of the games that show the coin animation: it reports the game's coins to
 * CoinsAnimation and shows the end popup.
 */
public abstract class CoinsAnimationActivity extends CAActivity {

    /**
     * Told when a game played for a message (e.g. of the chat) ends, with the coins it earned.
     */
    public interface OnGameCompletedListener {
        void onGameCompleted(int earnedCoins, String messageId);
    }

    private static OnGameCompletedListener onGameCompletedListener;

    /**
     * Sets the listener that the next games tell when they end; null for none.
     */
    public static void setOnGameCompletedListener(OnGameCompletedListener listener) {
        onGameCompletedListener = listener;
    }

    /**
     * Returns the listener to tell when the game ends, or null.
     */
    public OnGameCompletedListener getOnGameCompletedListener() {
        return onGameCompletedListener;
    }

    public abstract int getEarnedCoins();

    public abstract int getFailedToEarnedCoins();

    public abstract int getBonusCoins();

    /**
     * Returns the best coins of an earlier play, or -1 when there is none.
     */
    public abstract int getLastHighestEarnedCoins();

    public abstract boolean isHomeWork();

    /**
     * Shows the game's end popup; a screen whose result is its own page keeps this empty.
     */
    public void showEndPopup() {
    }
}
