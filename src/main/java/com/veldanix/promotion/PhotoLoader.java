/*
 * Fetches an image URL into the file Utils.getCacheFile gives for it. If that file already exists,
 * no request is made and the file is used as is. The listener is always called exactly once per
 * run, with either the path or error 1.
 */
package com.veldanix.promotion;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads an image into the cache off the UI thread, unless it is there already, and calls the
 * listener on that thread. A failed download leaves no file behind.
 */
public class PhotoLoader implements Runnable {
	
	public interface Listener {
		void onPhotoLoaded(String photoUrl, String photoPath);
		/** error 1: the image failed to download. */
		void onPhotoFailedToLoad(String photoUrl, int error);
	}
	
	private final Activity activity;
	private final String url;
	private final Listener listener;
	
	public PhotoLoader(Activity activity, String url, Listener listener) {
		this.activity = activity;
		this.url = url;
		this.listener = listener;
	}
	
	public void load() {
		new Thread(this).start();
	}
	
	@Override
	public void run() {
		File file = Utils.getCacheFile(activity, url);
		if (!file.exists()) {
			// try-with-resources closes the stream before the catch block runs, so the partly
			// written file can be deleted.
			try (OutputStream os = new FileOutputStream(file)) {
				Utils.download(url, os);
			} catch (Exception e) {
				file.delete();
				listener.onPhotoFailedToLoad(url, 1);
				return;
			}
		}
		// Reached both after a fresh download and when the cached file already existed.
		listener.onPhotoLoaded(url, file.getPath());
	}
}
