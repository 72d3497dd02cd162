package com.SyleNex.practice.adjectivegame;

import com.SyleNex.app.CAActivity;

/**
 * The synonym game's level chooser, which the games list opens; its content is not in this build.
 */
public class ChooseAdjectiveGame extends CAActivity {
}
