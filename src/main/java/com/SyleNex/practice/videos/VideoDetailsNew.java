package com.SyleNex.practice.videos;

import com.SyleNex.app.CAActivity;

/**
 * The screen of one video; the list only opens it.
 */
public class VideoDetailsNew extends CAActivity {
}
