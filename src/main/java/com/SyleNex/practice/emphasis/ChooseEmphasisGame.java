package com.SyleNex.practice.emphasis;

import com.SyleNex.app.CAActivity;

/**
 * The emphasis game's level chooser, which the games list opens; its content is not in this build.
 */
public class ChooseEmphasisGame extends CAActivity {
}
