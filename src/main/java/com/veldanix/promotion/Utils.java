/*
 * Stateless helpers for the promotion code: package checks, toasts, cache file paths, stream
 * copying, bitmap decoding and opening an app's store page.
 */
package com.veldanix.promotion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small helpers shared by the promotion classes.
 */
public class Utils {

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Only whether this call throws matters; flags 0 request no extra package details.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * The same url always gives the same file in the app's cache folder.
	 */
	public static File getCacheFile(Context context, String url) {
		// The name comes from url.hashCode() in hex, so a hash of 255 gives "promo-ff". Two URLs
		// with equal hashes share one file.
		return new File(context.getCacheDir(), "promo-" + Integer.toHexString(url.hashCode()));
	}

	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// Copies until the end of the input stream; neither stream is closed here.
		while ((count = is.read(buffer)) != -1) {
			os.write(buffer, 0, count);
		}
	}

	/**
	 * Returns null when the file can't be decoded.
	 */
	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static void openStore(Context context, String packageName) {
		// If no installed app handles the store URI, startActivity throws
		// ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}
}
