/*
 * Inflates a row of three texts and fills it from either an Integral or a Record, both mapped onto
 * the same name, amount and time views. A null argument leaves whatever text was shown before.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavik.android.R;
import com.beltavik.android.pojo.Integral;
import com.beltavik.android.pojo.Record;
import com.beltavik.android.util.Util;

/**
 * 积分，余额记录信息
 *
 */
public class RecordCell extends LinearLayout {
	private TextView tvName;
	private TextView tvNum;
	private TextView tvTime;

	public RecordCell(Context context) {
		super(context);
		initView();
	}

	public RecordCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentView = inflater.inflate(R.layout.view_record_cell, this);
		tvName = (TextView) parentView.findViewById(R.id.tvName);
		tvNum = (TextView) parentView.findViewById(R.id.tvNum);
		tvTime = (TextView) parentView.findViewById(R.id.tvTime);
	}

	public void setData(Integral integral) {
		if (integral != null) {
			tvName.setText(integral.integrationoperat);
			// Concatenating with an empty string turns the count into text; an int passed straight
			// to setText would be taken as a string resource id.
			tvNum.setText("" + integral.integrationcount);
			tvTime.setText(integral.time);
		}
	}

	public void setRecord(Record record) {
		if (record != null) {
			tvName.setText(record.rechargetype);
			// Unlike setData, the amount goes through Util.priceFormat rather than a plain string
			// conversion.
			tvNum.setText(Util.priceFormat(record.money));
			tvTime.setText(record.creattime);
		}
	}
}
