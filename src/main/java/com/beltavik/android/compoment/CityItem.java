/*
 * A selectable option row built from view_city_item. The constructor inflates the layout into
 * itself and keeps the name text and the selection image, which the setters then change without
 * inflating again.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavik.android.R;
import com.beltavik.android.util.AndroidUtil;

/**
 * 地区或款式的选项行, 选中时显示标记
 */
public class CityItem extends LinearLayout {

	private TextView tvName;
	private ImageView ivSelect;

	public CityItem(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_city_item, this);
		tvName = (TextView) view.findViewById(R.id.tvName);
		ivSelect = (ImageView) view.findViewById(R.id.ivSelect);
	}

	public void setName(String name) {
		tvName.setText(name);
	}

	/**
	 * GONE rather than INVISIBLE lets the row take back the image's space when the row is not
	 * selected.
	 */
	public void showSeleted(boolean selected) {
		tvName.setSelected(selected);
		ivSelect.setVisibility(selected ? View.VISIBLE : View.GONE);
	}

	/** 款式菜单里的选项左边多留一些空白 */
	public void isFromStyle(boolean fromStyle) {
		// Only the left padding changes; the other three sides keep their values. At density 2.0
		// the padding is 48px for the style menu and 24px otherwise.
		tvName.setPadding(AndroidUtil.dip2px(getContext(), fromStyle ? 24 : 12), tvName.getPaddingTop(),
				tvName.getPaddingRight(), tvName.getPaddingBottom());
	}
}
