package com.SyleNex.practice.pronunciation;

import com.SyleNex.app.CAActivity;

/**
 * The pronunciation game of a level; the task launcher opens it.
 */
public class PronunciationGame extends CAActivity {
}
