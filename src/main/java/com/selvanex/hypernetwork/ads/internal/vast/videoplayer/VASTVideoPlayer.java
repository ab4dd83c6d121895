/*
 * Plays one video source at a time through a MediaPlayer shown on a SurfaceView that fills this
 * frame, and reports its progress as events. play tears down any earlier player, prepares the new
 * one asynchronously and, once it is prepared, starts it and begins a 200 ms polling loop on the
 * main-thread handler that turns the playing position into quartile events. The surface holder is
 * tracked through the SurfaceHolder callbacks, so the display is attached whether the surface
 * appears before or after play. Completion, error, release and detaching from the window all
 * remove the pending poll.
 */
package com.selvanex.hypernetwork.ads.internal.vast.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.selvanex.hypernetwork.ads.internal.util.HADLog;
import com.selvanex.hypernetwork.ads.internal.vast.videoplayer.proxy.HttpProxyCacheServer;

import java.io.IOException;

/**
 * A view that plays a VAST video with Android's MediaPlayer. It reports preparing, start, each
 * quartile as the playing position passes it, the end and errors to its event listener, and a tap
 * on it to its click listener.
 */
public class VASTVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
	/**
	 * Quartile events can arrive up to this many milliseconds after the position actually passes a
	 * quartile.
	 */
	private static final int PROGRESS_INTERVAL_MS = 200;
	/**
	 * The order matters: entry i is sent when quartilesReached moves from i to i + 1.
	 */
	private static final VASTVideoPlayerEvent[] QUARTILES = {
			VASTVideoPlayerEvent.Video_1_4, VASTVideoPlayerEvent.Video_1_2, VASTVideoPlayerEvent.Video_3_4};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	private VASTVideoPlayerEventInterface eventListener;
	private VASTVideoPlayerClickInterface clickListener;
	/**
	 * The number of quartile events already sent for the current source, from 0 to 3. play resets
	 * it, so a new source reports its quartiles again.
	 */
	private int quartilesReached;

	private final Runnable progressCheck = new Runnable() {
		@Override
		public void run() {
			// The check reschedules itself only while the player is playing. Once isPlaying is
			// false the loop ends, and only onPrepared posts it again.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Integer division gives the number of whole quarters played. With a duration
					// of 20000 and a position of 10500, the value is 42000 / 20000 = 2, so the
					// first two quartiles are sent.
					reachQuartiles(mediaPlayer.getCurrentPosition() * 4 / duration);
				}
				handler.postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	public VASTVideoPlayer(Context context) {
		super(context);
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The listener is set on the whole frame, so a tap anywhere over the video counts.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.SAVideoPlayerClickHandled();
				}
			}
		});
	}

	public void setEventListener(VASTVideoPlayerEventInterface eventListener) {
		this.eventListener = eventListener;
	}

	public void setClickListener(VASTVideoPlayerClickInterface clickListener) {
		this.clickListener = clickListener;
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	/**
	 * Plays a file that is already cached.
	 */
	public void playWithDiskURL(String path) {
		play(path);
	}

	/**
	 * Streams through the proxy, or plays the cached file if the proxy has finished caching url.
	 */
	public void playWithMediaURL(String proxyUrl, HttpProxyCacheServer server, String url) {
		// Once the proxy holds the whole file, the local path is played directly rather than going
		// through the loopback server.
		play(server.isCached(url) ? server.getCacheFile(url).getAbsolutePath() : proxyUrl);
	}

	private void play(String source) {
		// The old player and its pending progress check go first, so they cannot send events into
		// the new run.
		release();
		quartilesReached = 0;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				sendEvent(VASTVideoPlayerEvent.Video_Prepared);
				mp.start();
				sendEvent(VASTVideoPlayerEvent.Video_Start);
				// The first position check comes 200 ms after start.
				handler.postDelayed(progressCheck, PROGRESS_INTERVAL_MS);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(progressCheck);
				// Passing 3 sends any quartiles that polling missed, as with a video shorter than
				// the interval, so Video_End always follows all three quartile events.
				reachQuartiles(QUARTILES.length);
				sendEvent(VASTVideoPlayerEvent.Video_End);
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				handler.removeCallbacks(progressCheck);
				sendEvent(VASTVideoPlayerEvent.Video_Error);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and no Video_End follows.
				return true;
			}
		});
		try {
			mediaPlayer.setDataSource(source);
			// The surface may not exist yet. In that case surfaceCreated attaches it once it
			// appears.
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			HADLog.e("Cannot play " + source + ": " + e);
			sendEvent(VASTVideoPlayerEvent.Video_Error);
		}
	}

	/**
	 * Sends each quartile event up to the given count (1 = first quartile ... 3 = third), once.
	 */
	private void reachQuartiles(int reached) {
		// The Math.min cap matters because a position equal to the duration gives 4. The count
		// only grows, so repeated calls never resend a quartile.
		while (quartilesReached < Math.min(reached, QUARTILES.length)) {
			sendEvent(QUARTILES[quartilesReached++]);
		}
	}

	private void sendEvent(VASTVideoPlayerEvent event) {
		if (eventListener != null) {
			eventListener.SAVideoPlayerEventHandled(event);
		}
	}

	private void release() {
		handler.removeCallbacks(progressCheck);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops playback and polling before the view is torn down.
		release();
		super.onDetachedFromWindow();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that a later play does not hand a destroyed surface to a new player.
		surfaceHolder = null;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
}
