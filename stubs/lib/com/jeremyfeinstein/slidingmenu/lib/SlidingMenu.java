/*
 * Stand-in for the SlidingMenu library (not served by any registry): a menu layer behind the
 * activity's content; showMenu slides the content aside to reveal the menu, showContent covers
 * it again. Only the members this app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_CONTENT = 1;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int mode = LEFT;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private boolean menuShowing;

    public SlidingMenu(Activity activity) {
        super(activity);
        behind = new FrameLayout(activity);
        above = new FrameLayout(activity);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        placeBehind();
    }

    /** Touch gestures are not simulated; the menu opens and closes through the calls below. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadow = getResources().getDrawable(resId);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        placeBehind();
    }

    /** Moves the activity's content into the sliding layer and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            above.addView(child);
        }
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind);
    }

    /**
     * Moves the content at once, with no animation, while the library's showMenu() animates the
     * slide.
     */
    public void showMenu() {
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        int distance = getWidth() - behindOffset;
        above.setTranslationX(mode == RIGHT ? -distance : distance);
        invalidate();
    }

    /**
     * The animate flag is ignored and the content snaps back at once; the library slides it back
     * when animate is true.
     */
    public void showContent(boolean animate) {
        menuShowing = false;
        above.setTranslationX(0);
        behind.setVisibility(View.INVISIBLE);
        invalidate();
    }

    private void placeBehind() {
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.leftMargin = mode == RIGHT ? behindOffset : 0;
        lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
        behind.setLayoutParams(lp);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (menuShowing && shadow != null) {
            int edge = (int) (mode == RIGHT ? above.getRight() + above.getTranslationX()
                    : above.getLeft() + above.getTranslationX() - shadowWidth);
            shadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
            shadow.draw(canvas);
        }
    }
}
