/*
 * Contract for a video player: set a source, play, pause, seek and stop, read position and
 * duration, toggle playback controls, and notify registered PlayerCallback objects of completion,
 * errors, pause, play and resume.
 */
package com.selvanex.hypernetwork.ads.internal.mediaview_content.video_player;

public interface VideoPlayer {

    public static interface PlayerCallback {
        void onCompleted();

        void onError();

        void onPause();

        void onPlay();

        void onResume();
    }

    void addPlayerCallback(PlayerCallback playerCallback);

    void disablePlaybackControls();

    void enablePlaybackControls();

    int getCurrentPosition();

    int getDuration();

    void pause();

    void play();

    void removePlayerCallback(PlayerCallback playerCallback);

    void seekTo(int position);

    void setVideoPath(String videoPath);

    void stopPlayback();
}
