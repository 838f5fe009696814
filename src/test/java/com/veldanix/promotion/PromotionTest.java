/*
 * Tests the promotion flow under Robolectric on a 1080x1920dp screen. PromoServer serves the
 * campaign from either stubs/promo or a temporary folder holding triplejump.json. A Promotion tied
 * to a plain Activity loads it, and the outcome is read from the listener. Display counts are
 * seeded in the shared preferences before loading. PromotionActivity is also opened directly with
 * a copied banner image, to check its layout and where its taps lead.
 */
package com.veldanix.promotion;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import example.promo.PromoServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class PromotionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own activity and
	 * Promotion.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Promotion promotion = new Promotion(activity);

	/** Lets an activity handle the URI, where checkActivities(true) leaves none. */
	public static void handle(Context context, String uri) {
		// An empty ResolveInfo is enough: with checkActivities(true), startActivity throws
		// ActivityNotFoundException only for intents that nothing resolves.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), browser);
	}

	/** Loads the game's campaign from the folder: 0 once loaded, else the failure's error. */
	private int load(File served) throws Exception {
		// -1 means no callback yet. Success is 0 and errors are positive, so a value of 0 or more
		// means the listener has run.
		AtomicInteger result = new AtomicInteger(-1);
		promotion.setListener(new Promotion.Listener() {
			public void onPromotionLoaded(Promotion promotion) {
				result.set(0);
			}

			public void onPromotionFailedToLoad(Promotion promotion, int error) {
				result.set(error);
			}
		});
		HttpServer server = PromoServer.start(served);
		try {
			// The host is never resolved. PromoServer has made itself the HTTP proxy, and for
			// app=triplejump it answers with triplejump.json from the served folder.
			promotion.loadCampaign("http://promo.example/iphone/pushnotification/interstitiel_android.php?app=triplejump");
			// The callbacks may run on loader threads; AtomicInteger lets this thread see their
			// write while idleUntil idles the main looper.
			assertTrue(PromoServer.idleUntil(() -> result.get() >= 0));
		} finally {
			// Stops the server even when the wait fails; each start binds a fresh port, so
			// repeated loads in one test do not clash.
			server.stop(0);
		}
		return result.get();
	}

	private File served(String campaign) throws Exception {
		File served = folder.newFolder();
		Files.writeString(new File(served, "triplejump.json").toPath(), campaign);
		return served;
	}

	@Test
	public void nothingToPromoteWhenNoAppQualifies() throws Exception {
		// The test expects these counts to use up every app of the stubs/promo campaign.
		Campaign.getDisplayCounts(activity).edit().putInt("com.example.runner", 3)
				.putInt("com.example.puzzle", 3).putInt("com.example.racer", 1).commit();
		// A campaign with nothing to show still counts as loaded: the listener reports 0, yet
		// hasPromotion is false and no screen is started.
		assertEquals(0, load(new File("stubs/promo")));
		assertFalse(promotion.hasPromotion());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failuresTellWhatFailed() throws Exception {
		// Three failures in turn. An empty folder gives a 404 and error 1. Text that is not JSON
		// fails the Campaign parse, also error 1. A valid campaign whose image is missing gives
		// error 2.
		assertEquals(1, load(folder.newFolder()));
		assertEquals(1, load(served("not json")));
		String image = "http://promo.example/missing.png";
		assertEquals(2, load(served("{\"apps\": [{\"package\": \"a.b\", \"image\": \"" + image + "\", \"limit\": 1}]}")));
		assertFalse(promotion.isLoaded());
		// The failed image download leaves no cached file behind.
		assertFalse(Utils.getCacheFile(activity, image).exists());
	}

	private PromotionActivity open() throws Exception {
		File image = new File(folder.getRoot(), "banner.png");
		// tap checks that the screen deletes its image, so each open copies the banner to a new
		// file rather than passing the stub itself.
		Files.copy(new File("stubs/promo/img/racer.png").toPath(), image.toPath());
		return Robolectric.buildActivity(PromotionActivity.class, new Intent(activity, PromotionActivity.class)
				.putExtra(Promotion.EXTRA_TMP_IMAGE_PATH, image.getPath())
				.putExtra(Promotion.EXTRA_PACKAGE_NAME, "com.example.racer")).setup().get();
	}

	private static View view(Activity screen, String name) {
		return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
	}

	private static String place(Activity screen, String name) {
		// The cast assumes the view's parent is a FrameLayout; it throws ClassCastException
		// otherwise.
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) view(screen, name).getLayoutParams();
		// The format is "WxH left top right bottom", for example "121x121 54 0 0 717".
		return p.width + "x" + p.height + " " + p.leftMargin + " " + p.topMargin + " " + p.rightMargin + " " + p.bottomMargin;
	}

	/** Taps the view and tells what it opened; the screen finishes and deletes its image. */
	private static String tap(PromotionActivity screen, String name) {
		view(screen, name).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(new File(screen.getIntent().getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH)).exists());
		Intent opened = shadowOf(screen).getNextStartedActivity();
		// Null when the tap started nothing, as with the close button.
		return opened == null ? null : opened.getDataString();
	}

	@Test
	public void screenFitsTheBannerAndSendsTapsToTheStore() throws Exception {
		PromotionActivity screen = open();
		// On 1080x1920, 1080 - 2*54 = 972 wide and 972/2 = 486 high. That gives (1920 - 486)/2 =
		// 717 of top margin, so the banner is centred vertically. Both buttons reuse the 54 side
		// margin and the 717 offset.
		assertEquals("972x486 54 717 0 0", place(screen, "banner_image"));
		assertEquals("121x121 54 0 0 717", place(screen, "closeBtn"));
		assertEquals("121x121 0 0 54 717", place(screen, "validateBtn"));
		// Close only finishes, with the fade_out exit transition, and opens nothing.
		assertNull(tap(screen, "closeBtn"));
		assertEquals(screen.getResources().getIdentifier("fade_out", "anim", screen.getPackageName()),
				shadowOf(screen).getPendingTransitionExitAnimationResourceId());

		// Without checkActivities, every startActivity is recorded, so the market URI is seen.
		// After checkActivities(true) only the web URI resolves, and the validate button must fall
		// back to it.
		assertEquals("market://details?id=com.example.racer", tap(open(), "banner_image"));
		shadowOf(activity.getApplication()).checkActivities(true);
		String web = "https://play.google.com/store/apps/details?id=com.example.racer";
		handle(activity, web);
		assertEquals(web, tap(open(), "validateBtn"));
	}
}
