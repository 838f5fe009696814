/*
 * Parses the server's campaign JSON into App values, one per entry of its "apps" array, each
 * holding package, image and limit. Each App is paired with the number of times it has been shown
 * on this device. That count is read from a private SharedPreferences file keyed by package name.
 * Counts are read once, at construction, so later writes to the file are not seen by an existing
 * Campaign.
 */
package com.veldanix.promotion;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps a campaign promotes, in the server's order. Display counts are kept on the device,
 * one per package name.
 */
public class Campaign {
	
	private final List<App> apps = new ArrayList<App>();
	
	Campaign(Context context, String json) throws JSONException {
		SharedPreferences counts = getDisplayCounts(context);
		JSONArray list = new JSONObject(json).getJSONArray("apps");
		// A missing key or wrong type in any entry throws JSONException out of the constructor, so
		// one bad entry rejects the whole campaign.
		for (int i = 0; i < list.length(); ++i) {
			apps.add(new App(list.getJSONObject(i), counts));
		}
	}
	
	/**
	 * Tests seed display counts through this same file before a campaign loads.
	 */
	static SharedPreferences getDisplayCounts(Context context) {
		return context.getSharedPreferences("promotion_display_counts", Context.MODE_PRIVATE);
	}
	
	public List<App> getApps() {
		return apps;
	}
	
	public static class App {
		private final String packageName;
		private final String imageUrl;
		private final int displayCount;
		private final int displayLimit;
		
		App(JSONObject app, SharedPreferences counts) throws JSONException {
			packageName = app.getString("package");
			imageUrl = app.getString("image");
			// A package that was never shown has no key and counts as 0.
			displayCount = counts.getInt(packageName, 0);
			displayLimit = app.getInt("limit");
		}
		
		public String getPackageName() { return packageName; }
		public String getImageUrl() { return imageUrl; }
		public int getDisplayCount() { return displayCount; }
		public int getDisplayLimit() { return displayLimit; }
	}
}
