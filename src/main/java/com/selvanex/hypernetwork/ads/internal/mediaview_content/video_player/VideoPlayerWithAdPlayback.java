package com.selvanex.hypernetwork.ads.internal.mediaview_content.video_player;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.selvanex.hypernetwork.ads.internal.util.HADLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Player class managing content video and ad playback.
 */
public class VideoPlayerWithAdPlayback {

    /**
     * Interface defining a callback to be called when content completed.
     */
    public interface OnContentCompleteListener {
        public void onContentComplete();
    }

    /**
     * Video player object for content video.
     */
    private VideoPlayer videoPlayer;

    /**
     * ViewGroup to render ads.
     */
    private ViewGroup adUiContainer;

    /**
     * Content ContentProgressProvider object.
     */
    private ContentProgressProvider contentProgressProvider;

    /**
     * Content VideoAdPlayer object.
     */
    private VideoAdPlayer videoAdPlayer;

    /**
     * List of callbacks for the ad player to notify of events from the content
     * player.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks =
            new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);

    /**
     * Boolean flag to determine if content has completed.
     */
    private boolean contentCompleted;

    /**
     * Boolean flag to determine if ad is displayed currently.
     */
    private boolean isAdDisplayed;

    /**
     * Saved content playback position.
     */
    private int savedPosition;

    /**
     * Content URL to play.
     */
    private String contentVideoPath;

    /**
     * Callback to signal content completion.
     */
    private OnContentCompleteListener onContentCompleteListener;

    public ViewGroup getAdUiContainer() {
        return adUiContainer;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    public boolean getIsAdDisplayed() {
        return isAdDisplayed;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    /**
     * Constructor.
     *
     * @param videoPlayer video player object that renders video.
     * @param adUiContainer view container to add ads.
     */
    public VideoPlayerWithAdPlayback(VideoPlayer videoPlayer, ViewGroup adUiContainer) {
        this.videoPlayer = videoPlayer;
        this.adUiContainer = adUiContainer;
    }

    /**
     * Implementation VideoAdPlayer interface to be used by SDK to play videos.
     * 使用了匿名内部类对videoAdPlayer对象进行了接口的实现。
     */
    public void init() {
        isAdDisplayed = false;
        savedPosition = 0;
        contentCompleted = false;
        // One player renders both ads and content, so isAdDisplayed is the only thing telling the
        // two apart; every callback below branches on it.
        videoAdPlayer = new VideoAdPlayer() {
            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                adCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // Progress is reported only while an ad is shown and the duration is known;
                // otherwise the SDK gets VIDEO_TIME_NOT_READY instead of a zero or negative
                // duration.
                if (!isAdDisplayed || videoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(videoPlayer.getCurrentPosition(),
                        videoPlayer.getDuration());
            }

            @Override
            public void loadAd(String url) {
                // Set before the path changes so that player events raised while the ad loads are
                // routed to the ad callbacks.
                isAdDisplayed = true;
                videoPlayer.setVideoPath(url);
            }

            @Override
            public void pauseAd() {
                videoPlayer.pause();
            }

            @Override
            public void playAd() {
                isAdDisplayed = true;
                videoPlayer.play();
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                adCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public void resumeAd() {
                // Resuming shares playAd so the flag is set again even if content playback cleared
                // it in between.
                playAd();
            }

            @Override
            public void stopAd() {
                videoPlayer.stopPlayback();
            }
        };

        contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // Mirror of getAdProgress: content progress is hidden while an ad plays so the SDK
                // does not treat ad time as content time.
                if (isAdDisplayed || videoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(videoPlayer.getCurrentPosition(),
                        videoPlayer.getDuration());
            }
        };

        // 将播放器事件转发给广告回调（仅在广告显示时）。
        videoPlayer.addPlayerCallback(
                new VideoPlayer.PlayerCallback() {
                    @Override
                    public void onCompleted() {
                        // A completion while an ad is shown ends the ad only; content is marked
                        // complete only when no ad is displayed.
                        if (isAdDisplayed) {
                            // 如果isAdDisplayed为true，则表示此onCompletion事件是由于某一广告结束播放触发的。
                            for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                                callback.onEnded();
                            }
                        } else {
                            // 原始视频的内容已播放完毕，通知监听器。
                            if (onContentCompleteListener != null) {
                                onContentCompleteListener.onContentComplete();
                            }
                            // Set after the listener runs, so a listener that starts ad playback
                            // sees contentCompleted still false.
                            contentCompleted = true;
                        }
                    }

                    @Override
                    public void onError() {
                        // Errors, pauses, plays and resumes during content are dropped; only ad
                        // playback reports them.
                        if (isAdDisplayed) {
                            for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                                callback.onError();
                            }
                        }
                    }

                    @Override
                    public void onPause() {
                        if (isAdDisplayed) {
                            for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                                callback.onPause();
                            }
                        }
                    }

                    @Override
                    public void onPlay() {
                        if (isAdDisplayed) {
                            for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                                callback.onPlay();
                            }
                        }
                    }

                    @Override
                    public void onResume() {
                        if (isAdDisplayed) {
                            for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                                callback.onResume();
                            }
                        }
                    }
                });
    }

    /**
     * Pauses content because an ad is about to play.
     */
    public void pauseContentForAdPlayback() {
        // The position must be read before stopPlayback, which can reset the player's current
        // position.
        savePosition();
        videoPlayer.stopPlayback();
    }

    /**
     * Restores playback position.
     */
    public void restorePosition() {
        videoPlayer.seekTo(savedPosition);
    }

    /**
     * Resumes content because an ad has played. Seeks to the saved time.
     */
    public void resumeContentAfterAdPlayback() {
        // With no content path the ad flag stays true, so later player events keep going to the ad
        // callbacks.
        if (contentVideoPath == null || contentVideoPath.isEmpty()) {
            HADLog.w("No content URL specified.");
            return;
        }
        isAdDisplayed = false;
        // The content path is reloaded because the shared player still holds the ad URL.
        videoPlayer.setVideoPath(contentVideoPath);
        restorePosition();
        // After content has finished, the player is positioned at the saved time but not
        // restarted, so content does not replay after a post-roll ad.
        if (!contentCompleted) {
            videoPlayer.play();
        } else {
            videoPlayer.stopPlayback();
        }
    }

    /**
     * Saves playback position.
     */
    public void savePosition() {
        savedPosition = videoPlayer.getCurrentPosition();
    }

    /**
     * Sets the content URL to a fully qualified path.
     */
    public void setContentVideoPath(String path) {
        contentVideoPath = path;
    }

    /**
     * Sets the callback to be called on content completion.
     */
    public void setOnContentCompleteListener(OnContentCompleteListener listener) {
        onContentCompleteListener = listener;
    }

}
