package com.SyleNex.practice.videos;

import com.SyleNex.app.CAActivity;

/**
 * The screen of one YouTube video; the list only opens it.
 */
public class VideoDetails extends CAActivity {
}
