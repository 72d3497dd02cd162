package com.SyleNex.practice.multiplayer;

/**
 * The list of suggested opponents, shown on the multiplayer screens.
 */
public class FindOpponent {

    /**
     * Returns the transition name of the opponent card at the position, shared by the list and
     * the cards of MultiPlayerDetailsActivity.
     */
    public static String transitionName(int position) {
        return "opponent_" + position;
    }
}
