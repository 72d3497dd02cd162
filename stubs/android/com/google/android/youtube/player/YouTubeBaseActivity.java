package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube player API's base activity, which the registry does not serve: a plain
 * Activity that hosts a YouTubePlayerView.
 */
public class YouTubeBaseActivity extends Activity {
}
