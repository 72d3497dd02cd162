package com.SyleNex.practice.adjectivegame;

import com.SyleNex.app.CAActivity;

/**
 * The synonym game of a level; the task launcher opens it.
 */
public class AdjectiveGame extends CAActivity {
}
