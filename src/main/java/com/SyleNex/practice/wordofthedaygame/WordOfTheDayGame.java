package com.SyleNex.practice.wordofthedaygame;

import com.SyleNex.app.CAActivity;

/**
 * The word-of-the-day game of a group; the task launcher opens it.
 */
public class WordOfTheDayGame extends CAActivity {
}
