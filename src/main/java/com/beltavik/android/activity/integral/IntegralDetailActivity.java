/*
 * Shows one gift's details and a delivery form for redeeming it with points. The gift arrives as a
 * Serializable extra under DATA_INTEGRAL, and the screen closes at once if the extra is missing.
 * The province and city list is parsed from a bundled JSON asset on the background executor. The
 * province picker is enabled only after that load finishes, and the city picker only after a
 * province is chosen. Both pickers share one dialog and one SelectProvinceView. Submit checks the
 * fields, sends the order with the cached user's weiuserid, and on success opens the exchange
 * record screen and closes this one.
 */
package com.beltavik.android.activity.integral;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.android.MyApplication;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestAction;
import com.beltavik.android.api.RequestResult;
import com.beltavik.android.compoment.SelectProvinceView;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Gift;
import com.beltavik.android.pojo.GitfOrder;
import com.beltavik.android.pojo.Province;
import com.beltavik.android.pojo.User;
import com.beltavik.android.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class IntegralDetailActivity extends BaseActivity {

	private TextView tvMyIntegral;
	private NetworkImageView ivIcon;
	private TextView tvName;
	private TextView tvIntegral;
	private TextView tvNum;
	private EditText etContact;
	private EditText etMobile;
	private TextView tvProvince;
	private TextView tvCity;
	private EditText etAddress;
	private TextView tvSubmit;

	/**
	 * Intent extra key under which the caller must put a Serializable Gift.
	 */
	public static final String DATA_INTEGRAL = "DATA_INTEGRAL";

	private Gift gift;
	/**
	 * Built lazily on the first showProvinceDialog call, then reused for both the province and
	 * city levels.
	 */
	private AlertDialog dialog;
	private SelectProvinceView vProvince;

	/**
	 * Filled on a background thread by initProvinceData; null until that finishes, which is why
	 * tvProvince starts disabled.
	 */
	private List<Province> dataList;

	private static final String DATA_FILE_NAME = "ChinaProvince.json";

	/**
	 * Set from the picker; changing the province resets city, so a stored city always belongs to
	 * the stored province.
	 */
	private String province; // 选中的省份
	private String city; // 选中的城市

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_integral_detail);
		setTitle(R.string.integral_list);
		// getSerializableExtra returns null when the extra is absent.
		gift = (Gift) this.getIntent().getSerializableExtra(DATA_INTEGRAL);
		if (gift == null) {
			// Finishing here skips findView, so no listeners or loads are started for a missing
			// gift.
			finish();
		} else {
			findView();
			registerListener();
			initData();
			// Must follow findView, because the load's completion enables tvProvince.
			loadProvince();

			// 用户信息
			User user = SettingsManager.getUser();
			if (user != null) { // 更新用户信息
				requestUpdateUser(user.unionid);
			}
		}
	}

	private void findView() {

		tvMyIntegral = (TextView) findViewById(R.id.tvMyIntegral);
		ivIcon = (NetworkImageView) findViewById(R.id.ivIcon);
		ivIcon.setDefaultImageResId(R.drawable.ic_default);
		ivIcon.setErrorImageResId(R.drawable.ic_default);
		tvName = (TextView) findViewById(R.id.tvName);
		tvIntegral = (TextView) findViewById(R.id.tvIntegral);
		tvNum = (TextView) findViewById(R.id.tvNum);
		etContact = (EditText) findViewById(R.id.etContact);
		etMobile = (EditText) findViewById(R.id.etMobile);
		tvProvince = (TextView) findViewById(R.id.tvProvince);
		tvCity = (TextView) findViewById(R.id.tvCity);
		etAddress = (EditText) findViewById(R.id.etAddress);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);

		// 选择省份
		vProvince = new SelectProvinceView(this);

		// Enabled again by loadProvince's posted callback once the asset has been read.
		tvProvince.setEnabled(false); // 省份数据加载完成前不能选择
		tvCity.setEnabled(false); // 初始化，二级菜单不能选择
	}

	private void initData() {
		User user = SettingsManager.getUser();
		if (gift != null && user != null) { // 获取最新值
			tvMyIntegral.setText("我的积分：" + user.integral);
			APIManager apiManager = APIManager.getInstance(this);
			// Loaded through the shared image loader; the default and error images set in findView
			// cover loading and failure.
			ivIcon.setImageUrl(gift.giftimg, apiManager.getImageLoader());
			tvName.setText(gift.giftname);
			tvIntegral.setText("所需积分：" + gift.payintegration);
			tvNum.setText("数量：" + gift.giftcount);
		}
	}

	/**
	 * 注册监听器
	 */
	private void registerListener() {
		// 设置标题栏右边的按钮图标
		setRightIcon(R.drawable.ic_gift_order, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the record screen but keeps this screen open (finish is false).
				gotoMyIntegral(false);
			}
		});

		tvProvince.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null argument lists every province; level 0 marks the choice as a province.
				showProvinceDialog(createListViewData(null), 0);
			}
		});

		tvCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lists the cities of the currently chosen province; level 1 marks the choice as a
				// city.
				showProvinceDialog(createListViewData(province), 1);
			}
		});

		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCreateOrder();
			}
		});

		vProvince.setOnSelectCityListener(new SelectProvinceView.OnSelectCityListener() {
			@Override
			public void onSelectCity(String name, int level) {
				// Level 0 is a province: choosing one clears the city text and value and enables
				// the city picker, so a city always belongs to the current province.
				if (level == 0) { // 省份
					province = name;
					tvProvince.setText(province);
					city = null;
					tvCity.setText("");
					tvCity.setEnabled(true); // 允许选择城市
				} else { // 城市
					city = name;
					tvCity.setText(city);
				}
				dialog.dismiss();
			}
		});
	}

	private void showProvinceDialog(List<String> resultList, int level) {
		vProvince.setData(resultList);
		vProvince.setTag(level);
		// Only the first call builds the dialog; later calls just swap the list data and level tag
		// on the shared view.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setTitle("请选择").setView(vProvince)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
			// Outside taps do not close the picker; only Cancel or a selection does.
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
	}

	/**
	 * 加载省份
	 */
	private void loadProvince() {
		showLoading();
		Runnable taskLoadProvince = new Runnable() {
			@Override
			public void run() {
				// Runs on the background executor; the UI changes that follow are posted back
				// through MyApplication.uiHandler.
				initProvinceData();
				MyApplication.uiHandler.post(new Runnable() {
					@Override
					public void run() {
						hideLoading();
						tvProvince.setEnabled(true); // 允许选择第一级菜单
					}
				});

			}
		};
		MyApplication.bgExecutor.submit(taskLoadProvince);
	}

	/**
	 * 初始化省份数据
	 */
	private void initProvinceData() {
		InputStreamReader reader = null;
		try {
			AssetManager assets = getAssets();

			Type typeToken = new TypeToken<List<Province>>() {
			}.getType();
			// The asset is decoded as UTF-8 and parsed by the shared GSON instance into a
			// List<Province> via the TypeToken.
			reader = new InputStreamReader(assets.open(DATA_FILE_NAME), "utf-8");
			dataList = RequestAction.GSON.fromJson(reader, typeToken);

		} catch (IOException e) {
			// On a read failure dataList keeps its previous value.
			e.printStackTrace();
			ToastUtil.show(this, "获取数据失败");
		} finally {
			// Closes the reader whether parsing succeeded or threw.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 生成省份，城市数据列表
	 */
	private List<String> createListViewData(String province) {
		List<String> result = new ArrayList<String>();
		// Province names come out in file order. Otherwise the cities of the first province whose
		// name matches are returned, and the search stops there. An unknown name yields an empty
		// list.
		if (province == null) { // 省份
			for (Province p : dataList) {
				result.add(p.name);
			}
		} else { // 城市
			for (Province p : dataList) {
				if (province.equals(p.name)) {
					for (Province.City c : p.citylist) {
						result.add(c.name);
					}
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 提交订单
	 */
	private void requestCreateOrder() {
		final String contact = etContact.getText().toString();
		final String mobile = etMobile.getText().toString();
		final String address = etAddress.getText().toString();

		// Checks run in form order and only the first empty field is reported, e.g. an empty
		// contact and an empty city show only "请填写收货人".
		if (TextUtils.isEmpty(contact)) {
			ToastUtil.show(this, "请填写收货人");
		} else if (TextUtils.isEmpty(mobile)) {
			ToastUtil.show(this, "请填写联系电话");
		} else if (TextUtils.isEmpty(province)) {
			ToastUtil.show(this, "请选择省份");
		} else if (TextUtils.isEmpty(city)) {
			ToastUtil.show(this, "请选择城市");
		} else if (TextUtils.isEmpty(address)) {
			ToastUtil.show(this, "请填写详细地址");
		} else {
			// Disabled so repeated taps cannot send duplicate orders while one is pending; both
			// callbacks re-enable it.
			tvSubmit.setEnabled(false);

			final User user = SettingsManager.getUser();
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("weiUserId", user.weiuserid);
			// The id is turned into a string because the parameter map holds only strings.
			parameters.put("GiftId", gift.id + "");
			parameters.put("Contact", contact);
			parameters.put("Mobile", mobile);
			parameters.put("Province", province);
			parameters.put("City", city);
			parameters.put("Addr", address);

			showLoading();
			APIManager apiManager = APIManager.getInstance(this);
			apiManager.createGiftOrder(parameters, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					IntegralDetailActivity weakActivity = (IntegralDetailActivity) weakThis.get();
					// The button is re-enabled before the weakThis check, so it happens even when
					// the activity reference is gone.
					tvSubmit.setEnabled(true);
					if (weakActivity != null) {
						weakActivity.hideLoading();
						weakActivity.showException(error);
					}
				}
			}, new Response.Listener<RequestResult<GitfOrder>>() {
				@Override
				public void onResponse(RequestResult<GitfOrder> response) {
					IntegralDetailActivity weakActivity = (IntegralDetailActivity) weakThis.get();
					tvSubmit.setEnabled(true);
					if (weakActivity != null) {
						weakActivity.hideLoading();
						if (!weakActivity.hasError(response, true)) {
							// A successful order opens the record screen and closes this detail
							// screen.
							gotoMyIntegral(true);
						}
					}
				}
			});
		}

	}

	/**
	 * 跳转到兑换记录
	 */
	private void gotoMyIntegral(boolean finish) {
		// Shared by the header icon (finish false) and a successful order (finish true).
		Intent intent = new Intent();
		intent.setClass(this, IntegralRecordActivity.class);
		startActivity(intent);
		if (finish) {
			finish();
		}
	}

	@Override
	protected void updateUserInfo() {
		// Refreshes the points and gift fields from the cached user before the base implementation
		// runs.
		initData();
		super.updateUserInfo();
	}

}
