package com.SyleNex.practice.fastreading;

import com.SyleNex.app.CAActivity;

/**
 * The reading game's level chooser, which the games list opens; its content is not in this build.
 */
public class ChooseFastReadingGame extends CAActivity {
}
