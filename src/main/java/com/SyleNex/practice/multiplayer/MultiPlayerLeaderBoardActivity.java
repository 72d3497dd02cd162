package com.SyleNex.practice.multiplayer;

import com.SyleNex.app.CAActivity;

/**
 * The full multiplayer leaderboard, opened by LeaderBoard's "view all" with locationMode,
 * durationMode, pointMode and gameType. Nothing in the project describes its content, so it is
 * the smallest screen.
 */
public class MultiPlayerLeaderBoardActivity extends CAActivity {
}
