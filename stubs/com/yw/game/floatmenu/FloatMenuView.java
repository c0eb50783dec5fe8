// Stand-in for the float-menu library: the listener of the opened menu.
package com.yw.game.floatmenu;

public class FloatMenuView {
    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }
}
