/*
 * A row that holds up to two Gift entries side by side. The constructor wires both halves from the
 * id table and gives them one shared click listener. setData stores each Gift as its half's tag,
 * and a click reads that tag back to open IntegralDetailActivity. The four arrays share one index:
 * 0 for the left half and 1 for the right.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.android.R;
import com.beltavik.android.activity.integral.IntegralDetailActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.pojo.Gift;

/**
 * 一行两个礼品; 点击打开礼品兑换页
 */
public class IntegralCell extends LinearLayout {

	private final View[] items = new View[2];
	private final NetworkImageView[] icons = new NetworkImageView[2];
	private final TextView[] names = new TextView[2];
	private final TextView[] points = new TextView[2];

	public IntegralCell(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_integral_cell, this);
		// Row i lists the ids of the container, image, name and points views for half i, in that
		// order.
		int[][] ids = { { R.id.llItem1, R.id.ivIcon1, R.id.tvName1, R.id.tvPrice1 },
				{ R.id.llItem2, R.id.ivIcon2, R.id.tvName2, R.id.tvPrice2 } };
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), IntegralDetailActivity.class);
				// The Gift comes from the tag that setData stored, so the shared listener needs no
				// state of its own for each half.
				intent.putExtra(IntegralDetailActivity.DATA_INTEGRAL, (Gift) v.getTag());
				getContext().startActivity(intent);
			}
		};
		for (int i = 0; i < 2; i++) {
			items[i] = view.findViewById(ids[i][0]);
			icons[i] = (NetworkImageView) view.findViewById(ids[i][1]);
			icons[i].setDefaultImageResId(R.drawable.ic_default);
			icons[i].setErrorImageResId(R.drawable.ic_default);
			names[i] = (TextView) view.findViewById(ids[i][2]);
			points[i] = (TextView) view.findViewById(ids[i][3]);
			items[i].setOnClickListener(listener);
		}
	}

	/** 右边的礼品可以为 null, 这时右半边留空 */
	public void setData(Gift left, Gift right) {
		Gift[] gifts = { left, right };
		for (int i = 0; i < 2; i++) {
			Gift gift = gifts[i];
			// INVISIBLE, unlike GONE, keeps the empty half's space in the row.
			items[i].setVisibility(gift != null ? View.VISIBLE : View.INVISIBLE);
			// For a missing gift the tag becomes null, and the half's views keep their old image
			// and text but stay hidden.
			items[i].setTag(gift);
			if (gift != null) {
				icons[i].setImageUrl(gift.giftimg, APIManager.getInstance(getContext()).getImageLoader());
				names[i].setText(gift.giftname);
				points[i].setText(gift.payintegration + "积分");
			}
		}
	}
}
