/*
 * Wraps one MediaPlayer preparation with a time-out on the main thread. start posts the time-out
 * and then begins asynchronous preparation. Whichever of prepared, error or time-out comes first
 * goes through answer(), which cancels the time-out and lets only that first outcome reach the
 * listener. A static field tracks the loader started last, and release clears it and frees the
 * player.
 */
package com.veldanix.promotion;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Prepares a video with a MediaPlayer and reports exactly one outcome per start: prepared in time,
 * an error, or a time-out. The prepared player stays with the loader until release().
 */
public class VideoLoader implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	public static interface Listener {
		public void onVideoPrepared(VideoLoader loader);
		public void onVideoError(VideoLoader loader, int what);
		public void onVideoTimedOut(VideoLoader loader);
	}

	/**
	 * This is the last loader started. release clears it only while it still points to this
	 * loader, so an older loader cannot clear a newer one's slot.
	 */
	private static VideoLoader currentInstance;

	private final long timeout;
	private final String url;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Listener listener;
	private MediaPlayer mediaPlayer;
	/**
	 * Each start resets this flag, and the first outcome sets it.
	 */
	private boolean answered;

	private final Runnable timeoutCheck = new Runnable() {
		@Override
		public void run() {
			if (answer()) {
				listener.onVideoTimedOut(VideoLoader.this);
			}
		}
	};

	public VideoLoader(long timeout, String url) {
		this.timeout = timeout;
		this.url = url;
	}

	public static VideoLoader getCurrentInstance() {
		return currentInstance;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Must be called on the UI thread.
	 */
	public void start() {
		currentInstance = this;
		answered = false;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		// The time-out is posted before setDataSource, so a throw there still cancels it through
		// onError.
		handler.postDelayed(timeoutCheck, timeout);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A synchronous failure is reported just like an asynchronous error, with
			// MEDIA_ERROR_UNKNOWN.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (answer()) {
			listener.onVideoPrepared(this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (answer()) {
			listener.onVideoError(this, what);
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call an
		// OnCompletionListener.
		return true;
	}

	public void release() {
		handler.removeCallbacks(timeoutCheck);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (currentInstance == this) {
			currentInstance = null;
		}
	}

	// true for the first outcome of a start only
	private boolean answer() {
		handler.removeCallbacks(timeoutCheck);
		boolean first = !answered;
		answered = true;
		// An outcome that arrives while no listener is set still counts as the answer, so a
		// listener set afterwards hears nothing for this start.
		return first && listener != null;
	}
}
