/*
 * Lets an Activity build a BaseFloatDialog, whose whole behaviour it inherits unchanged.
 */
package com.telsara.boot;

import android.app.Activity;

import com.yw.game.floatmenu.customfloat.BaseFloatDialog;

public class MyFloatDialog extends BaseFloatDialog {
    public MyFloatDialog(Activity activity) {
        super(activity);
    }
}
