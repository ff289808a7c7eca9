/*
 * Inflates a row holding an icon, a name and an arrow, and restyles the icon and the name text
 * whenever the selected state changes or a new name is set. The two icon resource ids are held in
 * fields and read only when that styling runs. Callers should therefore set both ids before
 * calling setName or setSelected. The arrow drawable is the same in either state.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavik.android.R;

/**
 * 列表项，选中状态改变图标和文字颜色
 *
 */
public class OrderSelectItem extends LinearLayout {

	private TextView tvName;

	private ImageView ivIcon;

	private ImageView ivArrow;

	/**
	 * Drawable resource shown in ivIcon while the item is selected; it stays 0 until setSelectId
	 * is called.
	 */
	private int selectIconId;

	private int unSelectIconId;

	public OrderSelectItem(Context context) {
		super(context);
		initView();
	}

	public OrderSelectItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentView = inflater.inflate(R.layout.view_order_select_item,
				this);
		ivIcon = (ImageView) parentView.findViewById(R.id.ivIcon);
		tvName = (TextView) parentView.findViewById(R.id.tvName);
		ivArrow = (ImageView) parentView.findViewById(R.id.ivArrow);
	}

	public void setName(String name) {
		tvName.setText(name);
		// Re-applies the styling for the current state, so a name set before any setSelected call
		// still gets the unselected icon and colour.
		initSelectView(isSelected());
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// super.setSelected runs first so that isSelected() reports the new state; the restyling
		// then follows the argument directly.
		initSelectView(selected);
	}

	public void setSelectId(int id) {
		// The id is only stored here; the icon changes at the next setName or setSelected call.
		selectIconId = id;
	}

	public void setUnSelectId(int id) {
		unSelectIconId = id;
	}

	private void initSelectView(boolean isSelected) {
		if (isSelected) {
			ivIcon.setImageResource(selectIconId);
			ivArrow.setImageResource(R.drawable.arrow_right);
			tvName.setTextColor(getResources().getColor(R.color.main_color));
		} else {
			ivIcon.setImageResource(unSelectIconId);
			ivArrow.setImageResource(R.drawable.arrow_right);
			tvName.setTextColor(Color.parseColor("#959595"));
		}
	}
}
