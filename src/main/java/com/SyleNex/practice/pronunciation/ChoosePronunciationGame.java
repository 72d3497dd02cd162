package com.SyleNex.practice.pronunciation;

import com.SyleNex.app.CAActivity;

/**
 * The pronunciation game's level chooser, which the games list opens; its content is not in this
 * build.
 */
public class ChoosePronunciationGame extends CAActivity {
}
