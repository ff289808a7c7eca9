/*
 * A ViewGroup that lines up label text views from left to right and starts a new row when the next
 * label would pass the right edge. setHotKey rebuilds the children from a GuideLab list. onMeasure
 * uses the wrapping walk to size the group, and onLayout repeats it to place each child.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltavik.android.R;
import com.beltavik.android.pojo.GuideLab;
import com.beltavik.android.util.AndroidUtil;

import java.util.List;

/**
 * 美甲师标签: 每个标签一个文字块, 一行放不下时换行
 */
public class LabTextLayer extends ViewGroup {

	/**
	 * A gap of 6dp, converted to pixels, used both between labels in a row and between rows.
	 */
	private final int space;

	public LabTextLayer(Context context) {
		this(context, null);
	}

	public LabTextLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		space = AndroidUtil.dip2px(context, 6);
	}

	public void setHotKey(List<GuideLab> labs) {
		removeAllViews();
		// A null list leaves the layer empty, because the old labels have already been removed.
		if (labs == null) {
			return;
		}
		int padding = AndroidUtil.dip2px(getContext(), 4);
		for (GuideLab lab : labs) {
			TextView tv = new TextView(getContext());
			tv.setText(lab.text);
			tv.setTextColor(Color.WHITE);
			tv.setBackgroundColor(getResources().getColor(R.color.main_color));
			tv.setPadding(padding * 2, padding, padding * 2, padding);
			addView(tv);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With no width limit, every label fits on one row.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, rowHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// The x > 0 test keeps at least one label on each row, even a label wider than the
			// limit.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += rowHeight + space;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + space;
			// At this point x includes a trailing gap, and subtracting it gives the real row
			// width. For example, labels 50 and 40 wide with a 12px gap give x 114 and a width of
			// 102.
			widest = Math.max(widest, x - space);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The same wrap test as in onMeasure, with x counted from the left padding instead of
			// from zero.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + space;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + space;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
