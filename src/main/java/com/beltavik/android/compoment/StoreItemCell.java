/*
 * Inflates a shop row and fills it from a Shop. The picture is loaded over the network through an
 * ImageLoader, and a local drawable is shown while it loads and if it fails. The star value is
 * converted for the RatingBar by Util.getRatingValue. A null Shop leaves the row unchanged.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.android.R;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.pojo.Shop;
import com.beltavik.android.util.Util;

/**
 * 门店
 *
 */
public class StoreItemCell extends RelativeLayout {
	private NetworkImageView ivIcon;
	private TextView tvName;
	private TextView tvDesc;
	private RatingBar rbStart;

	public StoreItemCell(Context context) {
		super(context);
		initView();
	}

	public StoreItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentView = inflater.inflate(R.layout.view_store_cell, this);
		ivIcon = (NetworkImageView) parentView.findViewById(R.id.ivIcon);
		ivIcon.setDefaultImageResId(R.drawable.ic_default); // 默认图片
		ivIcon.setErrorImageResId(R.drawable.ic_default); // 加载错误时提示的图片
		tvName = (TextView) parentView.findViewById(R.id.tvName);
		tvDesc = (TextView) parentView.findViewById(R.id.tvDesc);
		rbStart = (RatingBar) parentView.findViewById(R.id.rbStart);
	}

	public void setData(Shop shop) {
		if (shop != null) {
			// NetworkImageView needs an ImageLoader with each URL; it is fetched from APIManager
			// on every call rather than held in a field.
			ivIcon.setImageUrl(shop.handpic,
					APIManager.getInstance(getContext()).getImageLoader());
			tvName.setText(shop.shopname);
			// The address gets a fixed label in front; through string concatenation, a null
			// address would print as the text "null".
			tvDesc.setText("地址：" + shop.address);
			rbStart.setRating(Util.getRatingValue(shop.star));
		}
	}
}
