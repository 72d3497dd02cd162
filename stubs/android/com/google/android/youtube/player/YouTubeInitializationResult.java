package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player API's initialization result, which the registry does not serve:
 * why a player could not be made.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}
