package com.SyleNex.practice.swf;

import com.SyleNex.app.CAActivity;

/**
 * The flash video of a task; the task launcher opens it.
 */
public class FlashVideo extends CAActivity {
}
