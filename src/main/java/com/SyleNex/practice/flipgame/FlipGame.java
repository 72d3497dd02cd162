package com.SyleNex.practice.flipgame;

import com.SyleNex.app.CAActivity;

/**
 * The flip-card game of a level, also showing a level's e-book; the task launcher opens it.
 */
public class FlipGame extends CAActivity {
}
