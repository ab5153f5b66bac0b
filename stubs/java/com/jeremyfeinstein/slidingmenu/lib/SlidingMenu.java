// Stand-in for the SlidingMenu library: a menu view that runs as a drawer of the support library's DrawerLayout.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int SLIDING_WINDOW = 2;
    public static final int SLIDING_CONTENT = 3;

    private final DrawerLayout drawer;
    private int gravity = GravityCompat.START;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
        drawer = new DrawerLayout(context);
        // A drawer lies over the content, so the menu needs a surface of its own.
        setBackgroundColor(Color.WHITE);
        updateDrawerParams();
    }

    /**
     * LEFT or RIGHT: the edge the menu slides in from.
     */
    public void setMode(int mode) {
        gravity = mode == RIGHT ? GravityCompat.END : GravityCompat.START;
        updateDrawerParams();
    }

    public void setShadowDrawable(int drawableRes) {
        drawer.setDrawerShadow(drawableRes, gravity);
    }

    public void setShadowWidthRes(int dimenRes) {
        // DrawerLayout draws the shadow at the drawable's own width.
    }

    /**
     * How far the content behind the open menu is darkened, from 0 to 1.
     */
    public void setFadeDegree(float degree) {
        drawer.setScrimColor(Color.argb(Math.round(degree * 255), 0, 0, 0));
    }

    /**
     * The width of content left showing beside the open menu.
     */
    public void setBehindOffsetRes(int dimenRes) {
        behindOffset = getResources().getDimensionPixelSize(dimenRes);
        updateDrawerParams();
    }

    /**
     * Moves the activity's content (SLIDING_CONTENT) or its whole window content (SLIDING_WINDOW)
     * into a DrawerLayout with this menu as its drawer.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) (slideStyle == SLIDING_WINDOW
                ? activity.getWindow().getDecorView() : activity.findViewById(android.R.id.content));
        while (parent.getChildCount() > 0) {
            View content = parent.getChildAt(0);
            parent.removeViewAt(0);
            drawer.addView(content, new DrawerLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        drawer.addView(this);
        parent.addView(drawer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the layout into this view, replacing any earlier menu.
     */
    public void setMenu(int layoutRes) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
    }

    /**
     * Opens the menu if it is closed, closes it otherwise. It moves at once rather than sliding, so
     * the new state holds as soon as this returns (a slide needs drawn frames to advance).
     */
    public void toggle() {
        if (drawer.isDrawerOpen(this)) {
            drawer.closeDrawer(this, false);
        } else {
            drawer.openDrawer(this, false);
        }
    }

    /**
     * Whether the user may swipe the menu open; when not, it is closed and stays so.
     */
    public void setSlidingEnabled(boolean enabled) {
        drawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, gravity);
    }

    private void updateDrawerParams() {
        int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
        setLayoutParams(new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, gravity));
    }
}
