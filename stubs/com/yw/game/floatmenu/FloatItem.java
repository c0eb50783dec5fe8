// Stand-in for the float-menu library: one item of the menu.
package com.yw.game.floatmenu;

import android.graphics.Bitmap;

public class FloatItem {
    public String title;
    public int bgColor;
    public Bitmap icon;
    public String dotNum;

    public FloatItem(String title, int bgColor, int dotColor, Bitmap icon, String dotNum) {
        this.title = title;
        this.bgColor = bgColor;
        this.icon = icon;
        this.dotNum = dotNum;
    }

    public String getTitle() {
        return title;
    }
}
