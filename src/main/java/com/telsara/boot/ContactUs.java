/*
 * Shows a caller-supplied layout as a centered dialog, styled by the style resource named
 * SettingDialogTheme and closed by the view whose id is closeSetting.
 */
package com.telsara.boot;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ContactUs extends Dialog {
    private Activity mActivity;
    public IChannelControlListener _ControlListener;
    public ContactUs(final Activity activity, int orientation, int screenOrientation,
                          View layoutView, IChannelControlListener listener) {
        // The theme is looked up by name; if no such style exists, getIdentifier returns 0 and
        // Dialog uses its default theme.
        super(activity,activity.getResources().getIdentifier("SettingDialogTheme", "style", activity.getPackageName()));

        setContentView(layoutView);
        mActivity = activity;
        _ControlListener = listener;


        // The layout must contain a view with id closeSetting; otherwise findViewById returns null
        // and this call throws a NullPointerException.
        findViewById(activity.getResources().getIdentifier("closeSetting", "id", activity.getPackageName())).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {

                        closeSetting();

                    }
                });


        Window window = getWindow(); // 得到对话框的窗口
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }




    public void closeSetting() {
        dismiss();
    }



}
