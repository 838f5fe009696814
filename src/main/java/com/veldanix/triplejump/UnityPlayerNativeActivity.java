/*
 * Hosts the game's UnityPlayer view inside a NativeActivity and starts a cross-promotion check
 * when the activity is created. onCreate builds the player, makes the window full screen when the
 * player settings ask for it, and then runs ShowCrossPromo. That method loads a campaign and shows
 * its banner on the UI thread once it is ready. The remaining overrides forward lifecycle,
 * configuration, focus and input events to the player, so mUnityPlayer must exist from onCreate
 * until onDestroy.
 */
package com.veldanix.triplejump;

import android.app.NativeActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.veldanix.promotion.Promotion;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends NativeActivity {

    /**
     * Held only while a load is pending; each listener callback clears it.
     */
    Promotion _promotion;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, hence this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Passing null stops the window surface being routed to NativeActivity's native callbacks;
        // the UnityPlayer view set below draws instead.
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayer(this);
        // hide_status_bar defaults to true when the setting is absent.
        if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))
        {
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
            getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Manage cross promotion
        ShowCrossPromo();
    }

    /**
     * Opens the page in the native app through its URI scheme; if starting that intent throws, for
     * example when no app handles it, the web page opens instead.
     */
    public void FacebookAndroidLike() {
        Intent facebook;
        try {
            facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
            startActivity(facebook);


        } catch (Exception e) {

            facebook = new Intent(Intent.ACTION_VIEW, Uri.parse ("http://www.facebook.com/examplestudio"));
            startActivity(facebook);

        }
    }

    public void ShowCrossPromo() {
        _promotion = new Promotion(this);
        _promotion.setListener(new Promotion.Listener() {
            @Override
            public void onPromotionLoaded(final Promotion promotion) {
                // show() starts an activity, so it runs on the UI thread; when no app qualified,
                // nothing is shown and the reference is simply dropped.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (promotion.hasPromotion()) {
                            promotion.show();
                        }
                        _promotion = null;
                    }
                });
            }

            @Override
            public void onPromotionFailedToLoad(Promotion promotion, int reason) {
                // On failure no banner is shown and the game carries on.
                _promotion = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        _promotion.loadCampaign("http://promo.example/iphone/pushnotification/interstitiel_android.php?app=triplejump");
    }


    // Quit Unity
    @Override protected void onDestroy ()
    {
        // Stops the player before the activity is torn down.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        // Pause and resume bracket the activity's own calls: the player pauses after the activity
        // does and resumes after it.
        super.onPause();
        mUnityPlayer.pause();
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE goes straight to Unity. Other key events take normal dispatch, which
        // reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
        return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Key, touch and generic motion events go to the player, whose return value says whether it
     * consumed them.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)	{ return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)      { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event);	}


    /**
     * Created in onCreate; every forwarding override assumes it is set.
     */
    protected UnityPlayer mUnityPlayer;
}
