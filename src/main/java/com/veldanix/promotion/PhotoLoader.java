package com.veldanix.promotion;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A class that handles photo loading and caching.
 *
 */
public class PhotoLoader {
	static final String TAG = PhotoLoader.class.getSimpleName();
	
	/**
	 * The listener receives the result.
	 *
	 */
	public static interface Listener {
		/**
		 * Both callbacks are posted to the UI thread. The error code is always 1.
		 */
		public void onPhotoLoaded(String url, String localUrl);
		public void onPhotoFailedToLoad(String url, int errorCode);
	}
	ExecutorService executorService;
	private WeakReference<Activity> activity;
	private Listener listener;
	private String url;

	/**
	 * Create a new photo loader.
	 * @param activity The user activitiy.
	 * @param maxSimultaneousThreads The maximum number of threads used.
	 * @param listener The listener to handle the results.
	 */
	public PhotoLoader(Activity activity, int maxSimultaneousThreads, Listener listener) {
		this.activity = new WeakReference<Activity>(activity);
		this.listener = listener;
		// The pool size caps concurrent downloads, and further loads wait in the queue. A value
		// below 1 makes newFixedThreadPool throw IllegalArgumentException.
		this.executorService = Executors.newFixedThreadPool(maxSimultaneousThreads);
	}
	
	/**
	 * Load a photo from an url.
	 * The signal will be sent to the listener when it's loaded.
	 * @param url The address of the photo.
	 */
	void load(final String url) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				boolean success = downloadImage(url);
				// Both outcomes go through runOnUiThread, so the listener can update views
				// directly.
				if (success) {
					// The path comes from the same helper used during download, so it names the
					// file that was just written.
					final File f = Utils.getCacheFile(activity.get(), url);
					// raised on ui thread
					activity.get().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onPhotoLoaded(url, f.getAbsolutePath());
						}
					});					
				} else {
					// raised on ui thread
					activity.get().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onPhotoFailedToLoad(url, 1);
						}
					});			
				}
			}
		});
	}
	
	/**
	 * Ask the loader to stop accepting new downloads.
	 */
	public void shutdown() {
		// Downloads already queued or running still finish; only new submissions are refused.
		executorService.shutdown();
	}
	
	// download an image
	private boolean downloadImage(String url) {
		// Any exception, including a timeout, gives false.
		boolean success = false;
		try {
			File file = Utils.getCacheFile(activity.get(), url);
			URL u = new URL(url);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			// Connecting and reading each fail after 30 seconds.
			c.setConnectTimeout(30000);
			c.setReadTimeout(30000);
			c.setInstanceFollowRedirects(true);
			try (InputStream is = c.getInputStream(); FileOutputStream os = new FileOutputStream(file)) {
				Utils.copyStream(is, os);
			} finally {
				c.disconnect();
			}
			
			success = true;
		} 
		catch (Exception e) {
			Log.e(TAG, "Failed to download " + url);
			e.printStackTrace();
			success = false;
		}
		return success;
	}
}
