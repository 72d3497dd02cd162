package com.SyleNex.practice;

import com.SyleNex.app.CAActivity;

/**
 * The older list of the practice games, which the two-choice quiz's unused playNextChallenge
 * returns to. Only opened there; its content is not in this build.
 */
public class GamesList extends CAActivity {
}
