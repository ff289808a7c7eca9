/*
 * Displays one manicurist as a list row. initView inflates view_manicurist once and sets the
 * placeholder picture. setData then fills the picture, name and order count, plus an average price
 * formatted by Util.priceFormat and a star rating converted by Util.getRatingValue.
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
import com.beltavik.android.pojo.Manicurist;
import com.beltavik.android.util.Util;

public class ManicurstItemCell extends RelativeLayout {
	
	private NetworkImageView ivIcon;
	private TextView tvName;
	private TextView tvDesc;
	private TextView tvOrderNum;
	private RatingBar rbStart;

	public ManicurstItemCell(Context context) {
		super(context);
		initView();
	}

	public ManicurstItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_manicurist, this);
		ivIcon = (NetworkImageView) view.findViewById(R.id.ivIcon);
		ivIcon.setDefaultImageResId(R.drawable.ic_default);
        ivIcon.setErrorImageResId(R.drawable.ic_default);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvDesc = (TextView) view.findViewById(R.id.tvDesc);
		tvOrderNum = (TextView) view.findViewById(R.id.tvOrderNum);
		rbStart = (RatingBar) view.findViewById(R.id.rbStart);
	}

	public void setData(Manicurist manicurist) {
		// A null manicurist leaves the row showing its previous content, since nothing is cleared.
		if (manicurist != null) {
		    // 设置图片
			ivIcon.setImageUrl(manicurist.handpic, APIManager.getInstance(getContext()).getImageLoader());
			// The name shown here comes from divisionname, while the picker cell uses guidename.
			tvName.setText(manicurist.divisionname);
			tvOrderNum.setText("接单数：" + manicurist.orderNum + "单");
			tvDesc.setText("均价：￥" + Util.priceFormat(manicurist.avg));
			
			// 设置评分信息
			rbStart.setRating(Util.getRatingValue(manicurist.star));
		}

	}
}
