/*
 * Models a promotion campaign as an id plus an ordered list of promoted apps, and keeps per-app
 * display counts in the app's private SharedPreferences file. Every stored key is built as
 * campaignId-appId-suffix, so the same app id under two campaigns is counted separately.
 * synchronizeWithPreferences is meant to run once after parsing: it loads each app's saved count
 * and writes each app's id, package and limit. increaseDisplayCount then bumps one app's count in
 * memory and on disk, so counts survive restarts.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

public class Campaign {
	
	/**
	 * Non-static inner class, so each instance needs an enclosing Campaign and is created as
	 * campaign.new App(...); fields left unset stay null or 0.
	 */
	public class App {
		private String id;
		private String cacheImage;
		private String name;
		private String packageName;
		private String imageUrl;
		private String headerImageUrl, videoUrl, logoImageUrl;
		private String playImageUrl;
		/**
		 * Filled from a "videoresolution" value such as "640x360", giving width 640 and height
		 * 360; both stay 0 when absent.
		 */
		private int videoWidth, videoHeight;
		/**
		 * How many times the app may be shown; 0 unless a limit is set.
		 */
		private int displayLimit;
		/**
		 * Loaded from preferences by synchronizeWithPreferences and raised by
		 * increaseDisplayCount; starts at 0.
		 */
		private int displayCount;
		private int order;
		
		public App() {
			
		}

		public App(String id, String name, String packageName, String imageUrl) {
			super();
			this.id = id;
			this.name = name;
			this.packageName = packageName;
			this.imageUrl = imageUrl;
		}

		public App(String id, String name, String packageName,
				String imageUrl, String videoUrl, String headerImageUrl, String logoImageUrl,
				String playImageUrl, int videoWidth, int videoHeight) {
			super();
			this.id = id;
			this.name = name;
			this.packageName = packageName;
			this.imageUrl = imageUrl;
			this.videoUrl = videoUrl;
			this.headerImageUrl = headerImageUrl;
			this.logoImageUrl = logoImageUrl;
			this.playImageUrl = playImageUrl;
			this.videoWidth = videoWidth;
			this.videoHeight = videoHeight;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public int getDisplayLimit() {
			return displayLimit;
		}

		public void setDisplayLimit(int displayLimit) {
			this.displayLimit = displayLimit;
		}

		public int getDisplayCount() {
			return displayCount;
		}

		public void setDisplayCount(int displayCount) {
			this.displayCount = displayCount;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}

		public String getHeaderImageUrl() {
			return headerImageUrl;
		}

		public void setHeaderImageUrl(String headerImageUrl) {
			this.headerImageUrl = headerImageUrl;
		}

		public String getLogoImageUrl() {
			return logoImageUrl;
		}

		public void setLogoImageUrl(String logoImageUrl) {
			this.logoImageUrl = logoImageUrl;
		}

		public String getPlayImageUrl() {
			return playImageUrl;
		}

		public void setPlayImageUrl(String playImageUrl) {
			this.playImageUrl = playImageUrl;
		}

		public int getVideoWidth() {
			return videoWidth;
		}

		public void setVideoWidth(int videoWidth) {
			this.videoWidth = videoWidth;
		}

		public int getVideoHeight() {
			return videoHeight;
		}

		public void setVideoHeight(int videoHeight) {
			this.videoHeight = videoHeight;
		}

		/**
		 * Only checks for null, so an empty video URL still counts as a video.
		 */
		public boolean hasVideo() {
			return videoUrl != null;
		}

		public String getCacheImage() {
			return cacheImage;
		}

		public void setCacheImage(String cacheImage) {
			this.cacheImage = cacheImage;
		}
		
	}
	
	/**
	 * Prefix of every preference key, so two campaigns sharing an id share their stored counts.
	 */
	String id = "default";
	
	/**
	 * Apps are kept in insertion order; Vector methods are synchronized.
	 */
	Vector<App> apps = new Vector<Campaign.App>();
	
	public void addApp(App app) {
		apps.add(app);
	}
	
	/**
	 * Returns the live vector rather than a copy, so callers that change it change the campaign.
	 */
	Vector<App> getApps() {
		return apps;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * For app "42" in campaign "default", the count is read from "default-42-displayCount", and
	 * "default-42-id", "default-42-package" and "default-42-displayLimit" are written.
	 */
	public void synchronizeWithPreferences(Activity a) {
		// The file name must match the one in increaseDisplayCount, or counts are read from a
		// different file.
		SharedPreferences preferences = a.getSharedPreferences(a.getPackageName() + ".promotion", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		for (App app : apps) {
			// An app never counted before gets 0.
			int displayCount = preferences.getInt(id + "-" + app.getId() + "-displayCount", 0);
			app.setDisplayCount(displayCount);
			editor.putString(id + "-" + app.getId() + "-id", app.getId());
			editor.putString(id + "-" + app.getId() + "-package", app.getPackageName());
			editor.putInt(id + "-" + app.getId() + "-displayLimit", app.getDisplayLimit());
		}
		// commit writes synchronously on the calling thread, so the metadata is on disk before
		// this method returns.
		editor.commit();
	}
	
	public void increaseDisplayCount(Activity a, App app) {
		SharedPreferences preferences = a.getSharedPreferences(a.getPackageName() + ".promotion", Context.MODE_PRIVATE);
		// The count is raised before it is stored, so the saved value is the new total: a count of
		// 2 becomes 3 in memory and in the file.
		app.setDisplayCount(app.getDisplayCount() + 1);
		SharedPreferences.Editor e = preferences.edit();
		e.putInt(id + "-" + app.getId() + "-displayCount", app.getDisplayCount());
		e.commit();
	}
	
	
}
