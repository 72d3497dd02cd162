package com.SyleNex.practice.taco;

import com.SyleNex.app.CAActivity;

/**
 * The image story of a level; the task launcher opens it.
 */
public class JumblePicture extends CAActivity {
}
