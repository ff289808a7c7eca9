/*
 * A list header that shows one line of text. The constructor inflates view_city_group straight
 * into this layout and keeps its tvName view, which setName later rewrites.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavik.android.R;

/**
 * 地区分组标题
 */
public class CityGroupItem extends LinearLayout {

	private TextView tvName;

	public CityGroupItem(Context context) {
		super(context);
		tvName = (TextView) LayoutInflater.from(context).inflate(R.layout.view_city_group, this)
				.findViewById(R.id.tvName);
	}

	public void setName(String name) {
		tvName.setText(name);
	}
}
