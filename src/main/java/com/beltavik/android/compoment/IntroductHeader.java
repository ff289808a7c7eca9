/*
 * A LinearLayout that inflates view_introduct_header into itself and exposes setDesc to put a
 * description into its single text view. Both constructors run the same inflation, so tvDesc is
 * set before setDesc can be called.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavik.android.R;

public class IntroductHeader extends LinearLayout {

	private TextView tvDesc;

	public IntroductHeader(Context context) {
		super(context);
		initView();
	}

	public IntroductHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_introduct_header, this);
		tvDesc = (TextView) view.findViewById(R.id.tvDesc);
	}

	public void setDesc(String desc) {
		tvDesc.setText(desc);
	}

}
