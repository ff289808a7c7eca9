/*
 * A row showing one evaluation record. The constructor inflates view_comment_cell into the layout
 * and keeps its three text views, and setData fills them from an Evaluation.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltavik.android.R;
import com.beltavik.android.pojo.Evaluation;

/**
 * 评价记录
 */
public class CommentCell extends LinearLayout {

	private TextView tvOrderNo;
	private TextView tvDesc;
	private TextView tvTime;

	public CommentCell(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_comment_cell, this);
		tvOrderNo = (TextView) view.findViewById(R.id.tvOrderNo);
		tvDesc = (TextView) view.findViewById(R.id.tvDesc);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
	}

	public void setData(Evaluation evaluation) {
		// A null record changes nothing, so the row keeps whatever text it showed before.
		if (evaluation != null) {
			tvOrderNo.setText("订单号：" + evaluation.ordersinfoid);
			tvDesc.setText(evaluation.evaluatenote);
			tvTime.setText(evaluation.createtime);
		}
	}
}
