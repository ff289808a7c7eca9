/*
 * Inflates a row with a time text and a status text, and lets the caller tint its background to
 * mark whether an appointment can be made. The text setters and the background setter are
 * independent of each other, so they can be called in any order.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavik.android.R;

public class TimeItem extends LinearLayout {
	private TextView tvTime;
	private TextView tvStatus;

	public TimeItem(Context context) {
		super(context);
		initView();
	}

	public TimeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentView = inflater.inflate(R.layout.view_time_item, this);
		tvTime = (TextView) parentView.findViewById(R.id.tvTime);
		tvStatus = (TextView) parentView.findViewById(R.id.tvStatus);
	}

	public void setTime(String time) {
		tvTime.setText(time);
	}

	public void setStatus(String status) {
		tvStatus.setText(status);
	}

	/**
	 * Picks one of two fixed background colours for the whole row; only the background changes,
	 * and the enabled and click state are left untouched.
	 */
	public void isEnbleAppoint(boolean isEnble) {
		if (isEnble) {
			setBackgroundColor(Color.parseColor("#F4DDCD"));
		} else {
			setBackgroundColor(Color.parseColor("#F6D5F1"));
		}
	}
}
