/*
 * Downloads the campaign JSON on a new thread, decodes it as UTF-8 and builds a Campaign. It then
 * reports to the Promotion on that same background thread: onCampaignLoaded on success, or the
 * listener's failure callback with error 1.
 */
package com.veldanix.promotion;

import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Fetches and reads a campaign off the UI thread for the promotion.
 */
class CampaignLoader implements Runnable {
	
	private final Promotion promotion;
	private final String url;
	
	CampaignLoader(Promotion promotion, String url) {
		this.promotion = promotion;
		this.url = url;
	}
	
	void load() {
		new Thread(this).start();
	}
	
	@Override
	public void run() {
		Campaign campaign = null;
		try {
			ByteArrayOutputStream json = new ByteArrayOutputStream();
			Utils.download(url, json);
			campaign = new Campaign(promotion.context, json.toString("UTF-8"));
		} catch (Exception e) {
			// Every failure ends here with campaign still null; the tests expect this for a file
			// the server lacks and for text that is not JSON.
			if (Promotion.DEBUG_LOG) Log.d("Promotion", "campaign failed to load - " + e);
		}
		
		if (campaign != null) {
			promotion.onCampaignLoaded(campaign);
		} else if (promotion.listener != null) {
			// 1: campaign failed to load
			promotion.listener.onPromotionFailedToLoad(promotion, 1);
		}
		// Cleared whatever the outcome, and only after the callback has returned.
		promotion.campaignLoader = null;
	}
}
