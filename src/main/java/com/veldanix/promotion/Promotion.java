/*
 * Loads a cross-promotion campaign, picks one app to promote and prepares its banner image, so the
 * host can later show it in PromotionActivity. loadCampaign hands this object to a CampaignLoader;
 * onCampaignLoaded chooses the app and starts a PhotoLoader, whose success ends in onPhotoLoaded
 * copying the image to a temp file. Once onCampaignLoaded runs, each outcome ends in one Listener
 * call: loaded, or failed with code 2. show() needs a chosen app and reads tmpImagePath, so call
 * it only after onPromotionLoaded and only when hasPromotion() is true.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class Promotion {
	
	/**
	 * Gates the Log.d calls in the image loader callbacks.
	 */
	public static final boolean DEBUG_LOG = true;
	public static final String EXTRA_PACKAGE_NAME = "com.veldanix.EXTRA_PACKAGE_NAME";
	public static final String EXTRA_TMP_IMAGE_PATH = "com.veldanix.EXTRA_TMP_IMAGE_PATH";
	
	Activity	activity;
	Context		context;
	Listener	listener;
	Campaign 	campaign;
	Campaign.App app;
	/**
	 * Set to true only after the image copy succeeds; it stays false when no app qualifies, even
	 * though onPromotionLoaded is still called in that case.
	 */
	boolean		loaded;
	
	CampaignLoader	campaignLoader;
	PhotoLoader		photoLoader;
	
	String			tmpImagePath;
	
	public Promotion(Activity activity) {
		this.activity = activity;
		this.context = activity;
		
		listener = null;
		loaded = false;
		app = null;
		
		campaignLoader = null;
		photoLoader = null;
		
		tmpImagePath = null;
	}
	
	public interface Listener {
		void onPromotionLoaded(Promotion promotion);
		void onPromotionFailedToLoad(Promotion promotion, int error);
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}	
	
	/**
	 * False after a load that found no qualifying app; the host must check this before show(),
	 * which dereferences app.
	 */
	public boolean hasPromotion() {
		return app != null;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Starts PromotionActivity with the copied image path and the app's package, then counts this
	 * display: the per-package int in the display-count preferences goes from, say, 2 to 3, or
	 * from absent (read as 0) to 1.
	 */
	public void show() {
		Intent intent = new Intent(activity, PromotionActivity.class);
		intent.putExtra(EXTRA_TMP_IMAGE_PATH, tmpImagePath);
		intent.putExtra(EXTRA_PACKAGE_NAME, app.getPackageName());
		activity.startActivity(intent);
		
		SharedPreferences counts = Campaign.getDisplayCounts(context);
		counts.edit().putInt(app.getPackageName(), counts.getInt(app.getPackageName(), 0) + 1).apply();
	}
	
	public void loadCampaign(String url) {
		campaignLoader = new CampaignLoader(this, url);
		campaignLoader.load();
	}
	
	/**
	 * Takes the first app in campaign order whose display count is under its limit and which is
	 * not installed on the device; e.g. with counts 3 and 1 against limits of 3, the second app
	 * wins if it is absent. With no match the listener is told the promotion loaded, but
	 * hasPromotion() is false and loaded stays false.
	 */
	final void onCampaignLoaded(Campaign campaign) {
		this.campaign = campaign;
		
		// Find best app to promote
		for (int i = 0; i < campaign.getApps().size(); ++i) {
			Campaign.App app = campaign.getApps().get(i);
			if (app.getDisplayCount() < app.getDisplayLimit() && !Utils.isAppInstalled(activity, app.getPackageName())) {
				this.app = app;
				break;
			}
		}
		
		// Load promotion image
		if (this.app != null) {
			photoLoader = new PhotoLoader(activity, this.app.getImageUrl(), new PhotoLoader.Listener() {
				@Override
				public void onPhotoLoaded(String photoUrl, String photoPath) {
					if (DEBUG_LOG) Log.d("Promotion", "onPhotoLoaded - " + photoPath);
					
					Promotion.this.onPhotoLoaded(photoUrl, photoPath);
					Promotion.this.photoLoader = null;
				}
				
				@Override
				public void onPhotoFailedToLoad(String photoUrl, int error) {
					if (DEBUG_LOG) Log.d("Promotion", "onPhotoFailedToLoad");
					
					if (Promotion.this.listener != null) {
						// 2: promotion image failed to load
						Promotion.this.listener.onPromotionFailedToLoad(Promotion.this, 2);
					}
					Promotion.this.photoLoader = null;
				}
			});
			photoLoader.load();
		} else {
			if (this.listener != null) {
				this.listener.onPromotionLoaded(this);
			}
		}
	}
	
	// PromotionActivity deletes the image it is given, so the cached one is copied.
	private void onPhotoLoaded(String photoUrl, String photoPath) {
		try {
			// The temp file gets a unique name in the cache dir, so each load yields a separate
			// copy for the activity to delete.
			File tmp = File.createTempFile("promotion", null, context.getCacheDir());
			Files.copy(Paths.get(photoPath), tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			tmpImagePath = tmp.getPath();
		} catch (Exception e) {
			// A failed copy reports the same code 2 as a failed download and leaves loaded false.
			if (listener != null) {
				listener.onPromotionFailedToLoad(this, 2);
			}
			return;
		}
		loaded = true;
		if (listener != null) {
			listener.onPromotionLoaded(this);
		}
	}

}
