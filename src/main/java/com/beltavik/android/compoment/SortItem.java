/*
 * Inflates a sortable column header: the first click selects it, and each later click flips the
 * sort direction. isSortUp is the shared state, and initArrow redraws the arrow beside the name
 * from it. setSelected(false) resets isSortUp to false, so an item selected again after being
 * deselected starts with the down arrow. Every click is reported to the listener with the view's
 * Integer tag as the index, so a tag must be set before the item is clicked.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavik.android.R;

/**
 * 当前列表的排序控件项
 *
 */
public class SortItem extends RelativeLayout {

	private TextView tvName;

	private View vSelect;

	private boolean isSortUp;

	private OnClickSortItemListener listener;

	public SortItem(Context context) {
		super(context);
		initView();
	}

	public SortItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentView = inflater.inflate(R.layout.view_sort_item, this);
		tvName = (TextView) parentView.findViewById(R.id.tvName);
		vSelect = parentView.findViewById(R.id.vSelect);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isSelected = isSelected();
				if (isSelected) {
					// An already selected item toggles direction: starting from false, the first
					// repeat click reports onSortUp, the next onSortDown, and so on.
					isSortUp = !isSortUp;
					initArrow(isSortUp, true);
					if (isSortUp) {
						if (listener != null) {
							listener.onSortUp((Integer) getTag());
						}
					} else {
						if (listener != null) {
							listener.onSortDown((Integer) getTag());
						}
					}

				} else {
					// A first click only selects: it shows the marker and the current arrow, then
					// calls onSelect without changing the direction.
					setSelected(true);
					if (listener != null) {
						listener.onSelect((Integer) getTag());
					}
				}
			}
		});
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			tvName.setTextColor(getResources().getColor(
					R.color.tab_unselect_rect));
			vSelect.setVisibility(View.VISIBLE);
			initArrow(isSortUp, true);
		} else {
			tvName.setTextColor(Color.BLACK);
			vSelect.setVisibility(View.GONE);
			// Clearing the direction here makes the next selection begin with the down arrow.
			isSortUp = false;
			initArrow(isSortUp, false);
		}
	}

	/**
	 * The isSortUp parameter shadows the field, so the caller decides which direction is drawn; an
	 * unselected item gets a separate drawable whatever the direction.
	 */
	private void initArrow(boolean isSortUp, boolean isSelected) {
		if (isSelected) {
			Drawable rightDW;
			if (isSortUp) {
				rightDW = getResources().getDrawable(
						R.drawable.ic_red_arrow_up);
			} else {
				rightDW = getResources().getDrawable(
						R.drawable.ic_red_arrow_down);
			}
			// Intrinsic bounds draw the arrow at its own size to the right of the text, replacing
			// any drawable set there earlier.
			tvName.setCompoundDrawablesWithIntrinsicBounds(null, null,
					rightDW, null);
		} else {
			Drawable rightDW = getResources().getDrawable(
					R.drawable.linkman_ic_arrow_down);
			tvName.setCompoundDrawablesWithIntrinsicBounds(null, null,
					rightDW, null);
		}
	}

	public void setName(String name) {
		tvName.setText(name);
	}

	public interface OnClickSortItemListener {
		void onSelect(int index);

		void onSortUp(int index);

		void onSortDown(int index);
	}

	public void setOnClickSortItemListener(OnClickSortItemListener listener) {
		this.listener = listener;
	}
}
