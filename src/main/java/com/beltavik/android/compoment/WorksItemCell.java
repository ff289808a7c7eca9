/*
 * Shows two product tiles side by side, fills each from a Product or hides it when that Product is
 * null, and opens WorksDetailActivity when a tile is tapped. setData stores the Shop and the
 * Manicurist in fields and tags each visible tile with its Product. One shared click listener
 * reads these back at tap time to build the intent. The height of each filled tile is set to half
 * of the screen width minus a 30 dp allowance.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltavik.android.R;
import com.beltavik.android.activity.appointment.WorksDetailActivity;
import com.beltavik.android.pojo.Manicurist;
import com.beltavik.android.pojo.Product;
import com.beltavik.android.pojo.Shop;
import com.beltavik.android.util.AndroidUtil;
import com.squareup.picasso.Picasso;

/**
 * 作品
 *
 */
public class WorksItemCell extends LinearLayout {

	private RelativeLayout rlItem1;
	private RelativeLayout rlItem2;

	private ImageView ivIcon1;
	private ImageView ivIcon2;

	private TextView tvName1;
	private TextView tvName2;

	private TextView tvPrice1;
	private TextView tvPrice2;

	/**
	 * Kept from the last setData call; when it is non-null it takes priority over shop for the
	 * shop id sent with the intent.
	 */
	private Manicurist manicurist;

	private Shop shop;

	public WorksItemCell(Context context) {
		super(context);
		initView();
	}

	public WorksItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View parentView = inflater.inflate(R.layout.view_works_cell, this);

		rlItem1 = (RelativeLayout) parentView.findViewById(R.id.rlItem1);
		rlItem2 = (RelativeLayout) parentView.findViewById(R.id.rlItem2);

		ivIcon1 = (ImageView) parentView.findViewById(R.id.ivIcon1);
		ivIcon2 = (ImageView) parentView.findViewById(R.id.ivIcon2);

		tvName1 = (TextView) parentView.findViewById(R.id.tvName1);
		tvName2 = (TextView) parentView.findViewById(R.id.tvName2);

		tvPrice1 = (TextView) parentView.findViewById(R.id.tvPrice1);
		tvPrice2 = (TextView) parentView.findViewById(R.id.tvPrice2);

		registerListener();
	}

	private void registerListener() {
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the Product that setData stored as this tile's tag, which lets one
				// listener serve both tiles.
				Product product = (Product) v.getTag();
				String manicuistid = manicurist != null ? manicurist.divisionid
						: "";
				String shopid = shop != null ? shop.shopid : "";

				// The shop id comes from the manicurist when one is set, otherwise from the shop,
				// otherwise it is empty; for example, with manicurist null and shop.shopid "12",
				// "12" is sent.
				String shopId = manicurist != null ? "" + manicurist.shopid
						: shopid;
				Intent intent = new Intent();
				intent.setClass(getContext(), WorksDetailActivity.class);
				// The detail screen receives ids under these three keys rather than the objects
				// themselves.
				intent.putExtra("DATA_PRODUCT", product.productid);
				intent.putExtra("DATA_MANICURIST", manicuistid);
				intent.putExtra("DATA_SHOP", shopId);
				getContext().startActivity(intent);
			}
		};

		rlItem1.setOnClickListener(listener);
		rlItem2.setOnClickListener(listener);
	}

	public void setData(Product product1, Product product2, Shop shop, Manicurist manicurist) {
		this.shop = shop;
		this.manicurist = manicurist;
		if (product1 != null) {
			rlItem1.setVisibility(View.VISIBLE);
			rlItem1.setTag(product1);
			tvName1.setText(product1.productname);
			tvPrice1.setText("￥" + product1.totalprice);
			Picasso.with(getContext()).load(product1.pic)
					.placeholder(R.drawable.ic_default)
					.error(R.drawable.ic_default).into(ivIcon1);

			// Height example: if the screen is 1080 px wide and dip2px gives 90 px for 30 dp, the
			// tile becomes (1080 - 90) / 2 = 495 px tall; integer division drops any half pixel.
			int width = AndroidUtil.getScreenWidth(getContext());

			int pading = AndroidUtil.dip2px(getContext(), 30);
			// The cast requires the tile's parent in the inflated layout to be a LinearLayout.
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rlItem1
					.getLayoutParams();
			linearParams.height = (width - pading) / 2;
			rlItem1.setLayoutParams(linearParams);
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space in the row.
			rlItem1.setVisibility(View.INVISIBLE);
		}

		// The second tile repeats the first tile's steps with its own views, including the same
		// height calculation.
		if (product2 != null) {
			rlItem2.setVisibility(View.VISIBLE);
			rlItem2.setTag(product2);
			tvName2.setText(product2.productname);
			tvPrice2.setText("￥" + product2.totalprice);
			Picasso.with(getContext()).load(product2.pic)
					.placeholder(R.drawable.ic_default)
					.error(R.drawable.ic_default).into(ivIcon2);
			int width = AndroidUtil.getScreenWidth(getContext());
			int pading = AndroidUtil.dip2px(getContext(), 30);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) rlItem2
					.getLayoutParams();
			linearParams.height = (width - pading) / 2;
			rlItem2.setLayoutParams(linearParams);
		} else {
			rlItem2.setVisibility(View.INVISIBLE);
		}
	}
}
