// Stand-in for Unity's player view, which these machines lack: logs each call under the tag
// "Unity" and consumes every event.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public Bundle getSettings() { return new Bundle(); }

    public void quit() { Log.i("Unity", "quit"); }

    public void pause() { Log.i("Unity", "pause"); }

    public void resume() { Log.i("Unity", "resume"); }

    public void configurationChanged(Configuration config) { Log.i("Unity", "configurationChanged " + config); }

    public void windowFocusChanged(boolean hasFocus) { Log.i("Unity", "windowFocusChanged " + hasFocus); }

    public boolean injectEvent(InputEvent event) {
        Log.i("Unity", "injectEvent " + event);
        return true;
    }
}
