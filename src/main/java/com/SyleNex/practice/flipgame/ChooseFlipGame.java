package com.SyleNex.practice.flipgame;

import com.SyleNex.app.CAActivity;

/**
 * The flip game's level chooser, which the games list opens; its content is not in this build.
 */
public class ChooseFlipGame extends CAActivity {
}
