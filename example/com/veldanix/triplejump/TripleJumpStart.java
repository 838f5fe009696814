/*
 * Drives the game end to end under Robolectric. PromoServer starts first, so its proxy settings
 * are in place before the launch makes any request. The campaign and banner load on background
 * threads, so the run waits with idleUntil until the game's _promotion is null. Only then does it
 * ask which activity the game started. If one was started, it builds that PromotionActivity from
 * the very intent the game sent.
 */
package com.veldanix.triplejump;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.veldanix.promotion.Promotion;
import com.veldanix.promotion.PromotionActivity;

import example.promo.PromoServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: serves stubs/promo, launches the game as Android launches it and prints what it
 * shows. Run: mvn -q test -Dtest=TripleJumpStart
 */
@RunWith(RobolectricTestRunner.class)
public class TripleJumpStart {

    @Test
    public void start() throws Exception {
        HttpServer server = PromoServer.start(new File("stubs/promo"));
        // getLaunchIntentForPackage returns the intent Android's launcher would send for this
        // package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.veldanix.triplejump");
        UnityPlayerNativeActivity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class, launch).setup().get();
        // Child 0 of android.R.id.content is the view passed to setContentView, so this prints the
        // view the game installed.
        System.out.println("Content view: " + ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));

        PromoServer.idleUntil(() -> game._promotion == null);
        Intent shown = shadowOf(game).getNextStartedActivity();
        // Null when the game started nothing, for instance when no app in the campaign qualifies;
        // then no promotion line is printed.
        if (shown != null) {
            PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class, shown).setup().get();
            View banner = promotion.findViewById(promotion.getResources().getIdentifier("banner_image", "id", promotion.getPackageName()));
            System.out.println("Promotes " + shown.getStringExtra(Promotion.EXTRA_PACKAGE_NAME) + ", banner "
                    + banner.getWidth() + "x" + banner.getHeight());
        }
        // A delay of 0 closes the listener at once; the proxy system properties that start set
        // stay as they are.
        server.stop(0);
    }
}
