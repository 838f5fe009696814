/*
 * Launches UnityPlayerNativeActivity under Robolectric with a UnityPlayer that logs each call
 * under the "Unity" tag. Each check reads the newest such log line. Lifecycle steps, configuration
 * and focus changes and input events must each reach the player in turn. The tests also cover the
 * view setup and the fallback of the Facebook link. Against PromoServer, they check which campaign
 * app the game promotes at start and that it records the showing.
 */
package com.veldanix.triplejump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;
import com.veldanix.promotion.Promotion;
import com.veldanix.promotion.PromotionActivity;
import com.veldanix.promotion.PromotionTest;

import example.promo.PromoServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {

    private static ActivityController<UnityPlayerNativeActivity> launch() {
        // A MAIN/LAUNCHER intent imitates a start from the home screen; setup() runs create,
        // start, resume and makes the activity visible.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(UnityPlayerNativeActivity.class, main).setup();
    }

    private static String unity() {
        // Only the newest entry is compared, so each assertion must directly follow the call it
        // checks; an empty log throws IndexOutOfBoundsException.
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("Unity");
        return calls.get(calls.size() - 1).msg;
    }

    @Test
    public void startPutsTheUnityPlayerInFullScreenAndFocused() {
        UnityPlayerNativeActivity game = launch().get();
        // assertSame checks identity: the player itself must be the first child of the content
        // frame.
        assertSame(game.mUnityPlayer, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(game.mUnityPlayer.isFocused());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void unityFollowsTheActivityLife() {
        ActivityController<UnityPlayerNativeActivity> game = launch();
        game.pause();
        assertEquals("pause", unity());
        game.resume();
        assertEquals("resume", unity());
        Configuration landscape = new Configuration(game.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Only the prefix is compared, since the message also carries the Configuration's
        // toString.
        game.configurationChange(landscape);
        assertTrue(unity().startsWith("configurationChanged"));
        game.windowFocusChanged(false);
        assertEquals("windowFocusChanged false", unity());
        // quit is expected as the last call once the activity has been paused, stopped and
        // destroyed.
        game.pause().stop().destroy();
        assertEquals("quit", unity());
    }

    private static void assertReachesUnity(boolean consumed, Object event) {
        assertTrue(consumed);
        assertEquals("injectEvent " + event, unity());
    }

    @Test
    public void inputGoesToUnity() {
        UnityPlayerNativeActivity game = launch().get();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP, KeyEvent.ACTION_MULTIPLE}) {
            // ACTION_MULTIPLE gets a repeat count of 3 and the other actions get 0. The log holds
            // the event's toString, so each event must reach the player unchanged and be reported
            // as consumed.
            KeyEvent key = new KeyEvent(0, 0, action, KeyEvent.KEYCODE_A, action == KeyEvent.ACTION_MULTIPLE ? 3 : 0);
            assertReachesUnity(game.dispatchKeyEvent(key), key);
        }
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertReachesUnity(game.dispatchTouchEvent(touch), touch);
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 10, 10, 0);
        // A scroll from a mouse source is the kind of event that arrives through
        // dispatchGenericMotionEvent.
        scroll.setSource(InputDevice.SOURCE_MOUSE);
        assertReachesUnity(game.dispatchGenericMotionEvent(scroll), scroll);
    }

    @Test
    public void facebookOpensThePageOrElseTheWebPage() {
        UnityPlayerNativeActivity game = launch().get();
        game.FacebookAndroidLike();
        // Without checkActivities, the app URI is recorded as started even though nothing handles
        // it.
        assertEquals("fb://page/000000000000000", shadowOf(game).getNextStartedActivity().getDataString());
        // From here on, unresolved intents fail, so the second call must fall back to the web page
        // that handle makes resolvable.
        shadowOf(game.getApplication()).checkActivities(true);
        PromotionTest.handle(game, "http://www.facebook.com/examplestudio");
        game.FacebookAndroidLike();
        assertEquals("http://www.facebook.com/examplestudio", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void startShowsTheFirstAppThatQualifiesAndCountsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE, the same file Campaign reads; runner starts with a count of 3.
        context.getSharedPreferences("promotion_display_counts", 0).edit().putInt("com.example.runner", 3).commit();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        // With runner at that count and puzzle installed, the test expects racer to be the first
        // app that qualifies.
        shadowOf(context.getPackageManager()).installPackage(installed);
        HttpServer server = PromoServer.start(new File("stubs/promo"));
        try {
            UnityPlayerNativeActivity game = launch().get();
            // The game clearing _promotion marks the end of the start-up promotion; the wait gives
            // up after five seconds.
            assertTrue(PromoServer.idleUntil(() -> game._promotion == null));
            Intent shown = shadowOf(game).getNextStartedActivity();
            assertEquals(PromotionActivity.class.getName(), shown.getComponent().getClassName());
            assertEquals("com.example.racer", shown.getStringExtra(Promotion.EXTRA_PACKAGE_NAME));
            // The image extra must name a downloaded file that exists when the screen is started.
            assertTrue(new File(shown.getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH)).isFile());
            // Racer had no stored count, so one showing must leave it at 1.
            assertEquals(1, context.getSharedPreferences("promotion_display_counts", 0).getInt("com.example.racer", 0));
        } finally {
            server.stop(0);
        }
    }
}
