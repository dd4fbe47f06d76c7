/*
 * Fetches a campaign document over HTTP on a background thread and hands the parsed,
 * preference-synced Campaign to a listener. load() queues a task that downloads the whole body as
 * text, parses it with CampaignParser, merges saved display counts through the activity, and only
 * then reports success. Failures are reported as code 1 when the download yields nothing and code
 * 2 when parsing yields nothing. Callbacks run on the loader's worker thread, not the UI thread.
 */
package com.veldanix.promotion;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The campaign loader loads campaigns from a specified url
 *
 */
public class CampaignLoader {
	
	/**
	 * Both callbacks run on the executor thread; listeners that touch views must switch threads
	 * themselves.
	 */
	public static interface Listener {
		public void onCampaignLoaded(Campaign campaign);
		public void onCampaignFailedToLoad(int code);
	}
	
	/**
	 * Held weakly so the loader does not keep a finished activity alive.
	 */
	WeakReference<Activity> activity;
	String url;
	Listener listener;
	
	/// The executor service to be used
	ExecutorService executorService;
	public CampaignLoader(Activity activity, String url, Listener listener) {
		this.activity = new WeakReference<Activity>(activity);
		this.url = url;
		this.listener = listener;
		// A single thread runs the loads one at a time, in the order they were submitted; it ends
		// when idle for a second, so a dropped loader leaves no thread behind.
		this.executorService = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		((ThreadPoolExecutor) executorService).allowCoreThreadTimeOut(true);
	}
	
	/**
	 * Each call queues one more load; with a single worker, repeated calls run one after another.
	 */
	public void load() {
		executorService.submit(new Runnable() {
			
			@Override
			public void run() {
				String source = downloadText(url);
				if  (source != null) {
					CampaignParser parser = new CampaignParser(source);
					Campaign c = parser.parse();
					if (c != null) {
						// Counts are merged before the listener sees the campaign, so it gets
						// current display counts.
						c.synchronizeWithPreferences(activity.get());
						listener.onCampaignLoaded(c);
					} else {
						listener.onCampaignFailedToLoad(2);
					}
				} else {
					listener.onCampaignFailedToLoad(1);
				}
			}
		});
	}
	
	// download a text file
	private String downloadText(final String url) {
		// Stays null unless the whole body is read; any exception leaves it null, which load
		// reports as code 1.
		String result = null;
		DefaultHttpClient httpClient = null;
		HttpGet httpGet;
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		try {
			httpClient = new DefaultHttpClient();
			httpGet = new HttpGet(url); 
			httpResponse = httpClient.execute(httpGet);
			httpEntity = httpResponse.getEntity();
			InputStream is = httpEntity.getContent();
			// Decodes as UTF-8 with an 8-character buffer, reading one line at a time.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Every line gets "\n", so line endings become "\n" and non-empty text ends with
				// one.
				sb.append(line + "\n");
			}
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// Runs in finally, so connections are released on success and on failure.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
}
