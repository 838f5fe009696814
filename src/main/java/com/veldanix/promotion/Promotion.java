package com.veldanix.promotion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Promotion {
	
	public static final boolean DEBUG_LOG = true;
	public static final String EXTRA_PACKAGE_NAME = "com.veldanix.EXTRA_PACKAGE_NAME";
	public static final String EXTRA_TMP_IMAGE_PATH = "com.veldanix.EXTRA_TMP_IMAGE_PATH";
	
	Activity	activity;
	Context		context;
	Listener	listener;
	Campaign 	campaign;
	Campaign.App app;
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
	
	public boolean hasPromotion() {
		// TODO
		return false;
	}
	
	public boolean isLoaded() {
		// TODO
		return false;
	}
	
	public void show() {
		// TODO
	}
	
	public void loadCampaign(String url) {
		// TODO
	}
	
	/**
	 * Uses the first app in list order whose display count is below its limit and that is not
	 * installed on this device. If none qualifies, the listener gets onPromotionLoaded, not a
	 * failure.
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
			// The loader is held in a field and cleared in both callbacks, after the listener has
			// been told.
			photoLoader = new PhotoLoader(activity, this.app.getImageUrl(), new PhotoLoader.Listener() {
				@Override
				public void onPhotoLoaded(String photoUrl, String photoPath) {
					if (DEBUG_LOG) Log.d("Promotion", "onPhotoLoaded - " + photoPath);
					
					Promotion.this.onPhotoLoaded(photoUrl, photoPath);
					Promotion.this.photoLoader = null;
				}
				
				@Override
				public void onPhotoFailedToLoad(String photoUrl, int error) {
					if (DEBUG_LOG) Log.d("Promotion", "onPhotoLoaded");
					
					if (Promotion.this.listener != null) {
						// 2: promotion image failed to load
						Promotion.this.listener.onPromotionFailedToLoad(Promotion.this, 2);
					}
					Promotion.this.photoLoader = null;
				}
			});
			photoLoader.load();
		} else {
			// The listener is optional, so every callback checks it for null first.
			if (this.listener != null) {
				this.listener.onPromotionLoaded(this);
			}
		}
	}
	
	private void onPhotoLoaded(String photoUrl, String photoPath) {
		// TODO
	}

}
