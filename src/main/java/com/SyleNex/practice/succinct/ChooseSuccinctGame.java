package com.SyleNex.practice.succinct;

import com.SyleNex.app.CAActivity;

/**
 * The succinct game's level chooser, which the games list opens; its content is not in this build.
 */
public class ChooseSuccinctGame extends CAActivity {
}
