package com.SyleNex.practice.multiplayer;

/**
 * The leaderboard of a tournament, shown on the multiplayer screens. Its members come with the multiplayer screens that call them.
 */
public class TournamentLeaderboard {
}
