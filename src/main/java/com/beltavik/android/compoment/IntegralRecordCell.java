/*
 * Shows one gift-redemption record as a row. initView inflates the views once, and setData copies
 * a GitfOrder's number, picture, name, time, status, contact and address into them. setData also
 * keeps the order, so the logistics link can read its url when tapped. Tapping the logistics link
 * opens WebViewActivity with that url, or with an empty one when no order or url is set. getStasus
 * maps a numeric status to text and shows the logistics link only for status 2.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.android.R;
import com.beltavik.android.activity.WebViewActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.pojo.GitfOrder;

public class IntegralRecordCell extends LinearLayout {

	private TextView tvOrderNum;
	private NetworkImageView ivIcon;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvOrderStatus;
	private TextView tvReceive;
	private TextView tvAddress;
	private TextView tvLogistics;
	
	/**
	 * Last order passed to setData. The click handler reads it at tap time, so a reused cell opens
	 * the url of the order it currently shows.
	 */
	private GitfOrder giftOrder;

	public IntegralRecordCell(Context context) {
		super(context);
		initView();
	}

	public IntegralRecordCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_integral_record_cell, this);
		tvOrderNum = (TextView) view.findViewById(R.id.tvOrderNum);
		ivIcon = (NetworkImageView) view.findViewById(R.id.ivIcon);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
		tvOrderStatus = (TextView) view.findViewById(R.id.tvOrderStatus);
		tvReceive = (TextView) view.findViewById(R.id.tvReceive);
		tvAddress = (TextView) view.findViewById(R.id.tvAddress);
		tvLogistics = (TextView) view.findViewById(R.id.tvLogistics);
		
		// The same placeholder covers both the still-loading and the failed state of the picture.
		ivIcon.setDefaultImageResId(R.drawable.ic_default);
		ivIcon.setErrorImageResId(R.drawable.ic_default);
		
		tvLogistics.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "";
                // The url stays empty when giftOrder is null or its url is empty, so the web page
                // still opens instead of the tap being ignored.
                if (giftOrder != null && !TextUtils.isEmpty(giftOrder.url)) {
                    url = giftOrder.url;
                }
                Intent intent = new Intent();
                intent.setClass(getContext(), WebViewActivity.class);
                intent.putExtra("WebViewUrl", url);
                intent.putExtra("WebViewTitle", "物流信息");
                getContext().startActivity(intent);
            }
        });
	}

	public void setData(GitfOrder giftOrder) {
		this.giftOrder = giftOrder;
		// A null order only clears the stored reference; the views keep whatever the previous
		// binding wrote.
		if (this.giftOrder != null) {
			tvOrderNum.setText(giftOrder.orderno);
			// 设置图片
			ivIcon.setImageUrl(giftOrder.giftpic, APIManager.getInstance(getContext()).getImageLoader());
			tvName.setText(giftOrder.giftname);
			tvTime.setText("时间：" + giftOrder.createtime);
			tvOrderStatus.setText("状态：" + giftOrder.status);
			tvReceive.setText(giftOrder.contact);
			tvAddress.setText(giftOrder.province + " " + giftOrder.city + " " + giftOrder.addr);
		}

	}
	
	private String getStasus(int status) {
		String statusText = "";
		// The link is hidden first, so it ends up visible only for status 2. For example, 1
		// returns its text with the link hidden, 3 returns its own text with the link hidden, and
		// any other value returns an empty string.
		tvLogistics.setVisibility(View.GONE);
		if (status == 1) {
			statusText = "待发货";
		} else if (status == 2) {
			statusText = "已发货";
			tvLogistics.setVisibility(View.VISIBLE);
		} else if (status == 3) {
			statusText = "关闭";
		}
		return statusText;
	}

}
