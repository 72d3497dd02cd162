package com.SyleNex.app;

import com.google.android.youtube.player.YouTubeBaseActivity;

/**
 * The base of the app's screens that hold a YouTube player.
 */
public class CAYouTubeBaseActivity extends YouTubeBaseActivity {
}
