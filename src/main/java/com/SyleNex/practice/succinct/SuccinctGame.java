package com.SyleNex.practice.succinct;

import com.SyleNex.app.CAActivity;

/**
 * The succinct game of a level; the task launcher opens it.
 */
public class SuccinctGame extends CAActivity {
}
