// Stand-in for the float-menu library: the logo floats over the activity at its left or right edge;
// a tap opens or closes the row of items, and a tap on an item reports it.
package com.yw.game.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FloatLogoMenu {
    private final Builder builder;
    private final LinearLayout menu;

    private FloatLogoMenu(Builder builder) {
        this.builder = builder;
        Activity activity = builder.activity;
        ImageView logo = new ImageView(activity);
        logo.setImageBitmap(builder.logo);
        logo.setBackground(builder.bgDrawable);
        menu = new LinearLayout(activity);
        GradientDrawable menuBg = new GradientDrawable();
        menuBg.setColor(builder.backMenuColor);
        menuBg.setCornerRadius(builder.circleMenuBg ? 48 : 0);
        menu.setBackground(menuBg);
        menu.setVisibility(View.GONE);
        logo.setOnClickListener(v -> {
            boolean open = menu.getVisibility() != View.VISIBLE;
            menu.setVisibility(open ? View.VISIBLE : View.GONE);
            if (!open) {
                builder.listener.dismiss();
            }
        });
        boolean right = builder.location != 0;
        LinearLayout root = new LinearLayout(activity);
        root.addView(right ? menu : logo);
        root.addView(right ? logo : menu);
        activity.addContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | (right ? Gravity.RIGHT : Gravity.LEFT)));
        setFloatItemList(builder.items);
    }

    public void setFloatItemList(ArrayList<FloatItem> items) {
        menu.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final FloatItem item = items.get(i);
            final int position = i;
            TextView view = new TextView(builder.activity);
            String dot = TextUtils.isEmpty(item.dotNum) ? "" : builder.redPointNum ? " (" + item.dotNum + ")" : " \u2022";
            view.setText(item.title + dot);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(item.bgColor);
            view.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(builder.activity.getResources(), item.icon), null, null);
            view.setOnClickListener(v -> builder.listener.onItemClick(position, item.getTitle()));
            menu.addView(view);
        }
    }

    public static class Builder {
        Activity activity;
        Bitmap logo;
        boolean circleMenuBg;
        int backMenuColor;
        Drawable bgDrawable;
        ArrayList<FloatItem> items = new ArrayList<>();
        int location;
        boolean redPointNum;
        FloatMenuView.OnMenuClickListener listener;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder drawCicleMenuBg(boolean circleMenuBg) {
            this.circleMenuBg = circleMenuBg;
            return this;
        }

        public Builder backMenuColor(int backMenuColor) {
            this.backMenuColor = backMenuColor;
            return this;
        }

        public Builder setBgDrawable(Drawable bgDrawable) {
            this.bgDrawable = bgDrawable;
            return this;
        }

        public Builder setFloatItems(ArrayList<FloatItem> items) {
            this.items = items;
            return this;
        }

        public Builder defaultLocation(int location) {
            this.location = location;
            return this;
        }

        public Builder drawRedPointNum(boolean redPointNum) {
            this.redPointNum = redPointNum;
            return this;
        }

        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            this.listener = listener;
            return new FloatLogoMenu(this);
        }
    }
}
