/*
 * A pop-up menu view with two tappable entries that each report a fixed code to one listener:
 * tvStyle sends 0 and tvPrice sends 1. Clicks made before a listener is set are ignored, and
 * setting a new listener replaces the old one.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.beltavik.android.R;

/**
 * 筛选弹出菜单: 款式(0)和价格(1)
 */
public class CustomPopView extends LinearLayout {

	private OnClickItemInfoListener listener;

	public CustomPopView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_custom_pop, this);
		view.findViewById(R.id.tvStyle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after construction still
				// receives clicks.
				if (listener != null) {
					listener.clickInfo(0);
				}
			}
		});
		view.findViewById(R.id.tvPrice).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.clickInfo(1);
				}
			}
		});
	}

	public void setOnClickItemInfoListener(OnClickItemInfoListener l) {
		this.listener = l;
	}

	public interface OnClickItemInfoListener {
		void clickInfo(int type);
	}
}
