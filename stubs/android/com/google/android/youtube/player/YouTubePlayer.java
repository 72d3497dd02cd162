package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player API's player, which the registry does not serve: the types and
 * members the app uses. No player is ever made here (see YouTubePlayerView).
 */
public interface YouTubePlayer {

    void setPlayerStyle(PlayerStyle style);

    void setShowFullscreenButton(boolean show);

    void setManageAudioFocus(boolean manage);

    void loadVideo(String videoId);

    void play();

    void pause();

    void release();

    void setFullscreen(boolean fullscreen);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /**
     * What makes players: the YouTubePlayerView.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    enum PlayerStyle {
        DEFAULT
    }

    enum ErrorReason {
        UNKNOWN
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean buffering);

        void onSeekTo(int millis);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
