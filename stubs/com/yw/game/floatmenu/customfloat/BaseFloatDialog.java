// Stand-in for the float-menu library: the base of a float dialog, holding its activity.
package com.yw.game.floatmenu.customfloat;

import android.app.Activity;

public class BaseFloatDialog {
    protected final Activity mActivity;

    public BaseFloatDialog(Activity activity) {
        mActivity = activity;
    }
}
