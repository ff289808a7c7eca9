/*
 * Lets the user rate and review one order. The Order arrives as a serializable intent extra, its
 * product picture and name fill the header, and the submit button runs requestEvaluation. That
 * method checks the text and both ratings, then posts them with the saved user's weiuserid and the
 * order number. On a reply without an error it shows any server message and closes the screen.
 */
package com.beltavik.android.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Order;
import com.beltavik.android.pojo.User;
import com.beltavik.android.util.ToastUtil;

import java.util.Hashtable;

public class CommentActivity extends BaseActivity {
	/**
	 * Intent key under which callers put the Order as a Serializable extra.
	 */
	public final static String DATA_ORDER = "DATA_ORDER";
	
	private NetworkImageView ivIcon;
	private TextView tvName;
	private RatingBar rbShop;
	private RatingBar rbManicurist;
	private EditText etContent;
	private TextView tvSubmit;
	
	private Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_comment);
		setTitle("评价");
		
		Intent intent = getIntent();
		
		order = (Order) intent.getSerializableExtra(DATA_ORDER);

		findView();
        registerListener();
        
        initData();
	}

	private void findView() {
		ivIcon = (NetworkImageView) findViewById(R.id.ivIcon);
		// ic_default is shown both while the product image loads and when loading fails.
		ivIcon.setErrorImageResId(R.drawable.ic_default);
		ivIcon.setDefaultImageResId(R.drawable.ic_default);
		tvName= (TextView) findViewById(R.id.tvName);
		rbShop = (RatingBar) findViewById(R.id.rbShop);
		rbManicurist = (RatingBar) findViewById(R.id.rbManicurist);
		etContent = (EditText) findViewById(R.id.etContent);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);
	}
	
	private void initData(){
		if (order != null) {
			ivIcon.setImageUrl(order.productpic, APIManager.getInstance(this).getImageLoader());
			tvName.setText(order.productname);
		}
	}

	private void registerListener() {
		tvSubmit.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				requestEvaluation();
			}
		});
	}

	private void requestEvaluation() {
	      String content=etContent.getText().toString();
	      
	      if (TextUtils.isEmpty(content)) {
	    		ToastUtil.show(this, "请填写评价内容");
	    		return;
		}
	      
	      // A rating of 0 means that bar was left untouched; each check stops at the first missing
	      // field with its own toast.
	      if (rbShop.getRating() == 0) {
	    		ToastUtil.show(this, "请评价店铺");
	    		return;
		}
	      
	      if (rbManicurist.getRating() == 0) {
	    		ToastUtil.show(this, "请评价美甲师");
	    		return;
		}

		User user = SettingsManager.getUser();

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("weiUserId", user.weiuserid);
		parameters.put("OrderNo", order.orderno);
		// The float rating is truncated to whole stars, so 3.5 is sent as "3".
		parameters.put("ShopNum", (int)rbShop.getRating()+"");
		parameters.put("DivisionNum", (int)rbManicurist.getRating()+"");
		parameters.put("EvaluateNote", content);
		// Loading starts only after validation, so a rejected form never shows it.
		showLoading();

		APIManager apiManager = APIManager.getInstance(this);
		apiManager.evaluation(parameters,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Both callbacks go through weakThis and skip everything, including hiding
						// the loading view, when it yields null.
						CommentActivity activity = (CommentActivity) weakThis.get();
						if (activity != null) {
							activity.hideLoading();
							activity.showException(error);
						}
					}
				}, new Response.Listener<RequestResult<?>>() {
					@Override
					public void onResponse(RequestResult<?> response) {
						CommentActivity activity = (CommentActivity) weakThis.get();
						if (activity != null) {
							activity.hideLoading();

							if (!activity.hasError(response, true)) {
								
								// The server message is optional; the screen closes on any reply
								// without an error.
								if (!TextUtils.isEmpty(response.msg)) {
									ToastUtil.show(CommentActivity.this, response.msg);
								}
								finish();
							}
						}
					}
				});
	}
}
