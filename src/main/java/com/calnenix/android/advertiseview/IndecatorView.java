/*
 * Draws count dots in a row, centred vertically, with the dot at index selected in selectedColor
 * and the rest in normalColor. Each setter stores its value and calls invalidate, so on the next
 * frame onDraw works out the row's width and starting point from gravity. release sets count to 0,
 * and onDraw then draws nothing.
 */
package com.calnenix.android.advertiseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * 轮播广告的圆点指示器: count 个圆点, 选中的一个用选中颜色
 */
public class IndecatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int gravity = Gravity.CENTER;
    /**
     * The distance between dots in pixels. It stays 0 until setSpace is called, so by default the
     * dots touch.
     */
    private int space;
    private int radius;
    /**
     * The default colours are semi-transparent white for normal dots and opaque white for the
     * selected one.
     */
    private int normalColor = 0x99ffffff;
    private int selectedColor = 0xffffffff;
    private int count;
    private int selected;

    public IndecatorView(Context context) {
        this(context, null);
    }

    public IndecatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dip2px(3);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setSpace(int spacePx) {
        this.space = spacePx;
        invalidate();
    }

    public void setIndicatorColor(int normal, int selectedColor) {
        this.normalColor = normal;
        this.selectedColor = selectedColor;
        invalidate();
    }

    public void setIndicatorColor(int normal, int selectedColor, int radiusDp) {
        radius = dip2px(radiusDp);
        setIndicatorColor(normal, selectedColor);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    /**
     * The position is not checked against count; a value outside 0 to count-1 leaves every dot in
     * the normal colour.
     */
    public void setSelected(int position) {
        this.selected = position;
        invalidate();
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void release() {
        count = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        // The row is count diameters plus count-1 gaps wide. For example, 4 dots of radius 6 with
        // an 8px space give 48 + 24 = 72px.
        int total = count * radius * 2 + (count - 1) * space;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        float x;
        if (horizontal == Gravity.RIGHT) {
            x = getWidth() - getPaddingRight() - total;
        } else if (horizontal == Gravity.LEFT) {
            x = getPaddingLeft();
        } else {
            // Any horizontal gravity other than LEFT or RIGHT centres the row across the whole
            // width, without regard to padding.
            x = (getWidth() - total) / 2f;
        }
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? selectedColor : normalColor);
            canvas.drawCircle(x + radius, y, radius, paint);
            x += radius * 2 + space;
        }
    }

    private int dip2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
