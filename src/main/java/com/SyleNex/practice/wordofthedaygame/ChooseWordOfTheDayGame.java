package com.SyleNex.practice.wordofthedaygame;

import com.SyleNex.app.CAActivity;

/**
 * The vocabulary game's level chooser, which the games list opens; its content is not in this
 * build.
 */
public class ChooseWordOfTheDayGame extends CAActivity {
}
