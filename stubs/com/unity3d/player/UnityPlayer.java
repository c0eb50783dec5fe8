// Stand-in for Unity's player: a plain view that handles the input events handed to it as a view
// does, so a confirm key is taken and other keys are not.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        setClickable(true);
    }

    public boolean injectEvent(InputEvent event) {
        return event instanceof KeyEvent && ((KeyEvent) event).dispatch(this, null, this);
    }
}
