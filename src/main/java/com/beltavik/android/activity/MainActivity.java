/*
 * Home screen with a banner carousel loaded from the server, a keyword search whose category comes
 * from the checked radio button, and five entry tiles that open the appointment, member and
 * IntegralActivity screens. onCreate fills the content area through BaseActivity, looks up views,
 * wires listeners and requests the first page of ads. onResume copies the stored user's area into
 * the title bar each time the screen returns to the foreground.
 */
package com.beltavik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.appointment.AppointActivity;
import com.beltavik.android.activity.appointment.SearchActivity;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.activity.integral.IntegralActivity;
import com.beltavik.android.activity.member.MemberActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Ad;
import com.beltavik.android.pojo.User;
import com.calnenix.android.advertiseview.AdvertiseData;
import com.calnenix.android.advertiseview.AdvertiseListener;
import com.calnenix.android.advertiseview.AdvertiseView;

import java.util.Hashtable;

/**
 * 首页: 广告轮播, 关键字搜索(作品/美甲师/店铺), 三个预约入口, 会员中心和积分商城
 */
public class MainActivity extends BaseActivity {

	private AdvertiseView advertiseView;
	private RadioGroup rgKind;
	private EditText etSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setTitle(getString(R.string.main_title));
		// No back arrow here; BaseActivity.gotoMainActivity clears the stack down to this screen.
		showBackBtn(false);
		// findView must run before registerListener and requestAdList, because both dereference
		// advertiseView and would throw NullPointerException while it is still null.
		findView();
		registerListener();
		requestAdList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only on create, so the right-hand text shows whatever
		// user SettingsManager holds when another screen closes.
		updateUserInfo();
	}

	private void findView() {
		advertiseView = (AdvertiseView) findViewById(R.id.advertiseView);
		advertiseView.setDefaultImageResource(R.drawable.ic_default_big);
		advertiseView.setDescriptionViewVisible(true);
		rgKind = (RadioGroup) findViewById(R.id.rgKind);
		etSearch = (EditText) findViewById(R.id.etSearch);
	}

	private void registerListener() {
		// The right-hand title text shows the user's area (see updateUserInfo). Tapping it opens
		// SelectCityActivity through BaseActivity.gotoSelectCity.
		setRightTxtOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSelectCity();
			}
		});
		advertiseView.setAdvertiseListener(new AdvertiseListener() {
			@Override
			public void onClickAdvertiseView(View view, AdvertiseData data) {
				Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
				// The cast to Ad holds because requestAdList gives the view only the Ad items
				// returned by listAd.
				intent.putExtra("WebViewUrl", ((Ad) data).url);
				intent.putExtra("WebViewTitle", data.getAdTitle());
				startActivity(intent);
			}

			@Override
			public void onClickReload(View view) {
				// The reload tap after an error tip repeats the whole request for page 1.
				requestAdList();
			}
		});
		findViewById(R.id.ivSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SearchActivity.class);
				// The keyword is trimmed and may be empty; the search screen then receives an
				// empty string.
				intent.putExtra("SearchKeyWord", etSearch.getText().toString().trim());
				// AppointType is the zero-based position of the checked button inside rgKind, e.g.
				// 1 when the second button is checked. With nothing checked the id is -1,
				// findViewById returns null and indexOfChild gives -1.
				intent.putExtra("AppointType", rgKind.indexOfChild(findViewById(rgKind.getCheckedRadioButtonId())));
				startActivity(intent);
			}
		});
		View.OnClickListener entries = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.tvWorks:
				case R.id.tvManicurist:
				case R.id.tvStore:
					intent.setClass(MainActivity.this, AppointActivity.class);
					// Maps the three appointment tiles to APPOINT_INDEX 0, 1 and 2, in the order
					// works, manicurist, store.
					intent.putExtra(AppointActivity.APPOINT_INDEX, v.getId() == R.id.tvWorks ? 0 : v.getId() == R.id.tvManicurist ? 1 : 2);
					break;
				case R.id.tvMember:
					intent.setClass(MainActivity.this, MemberActivity.class);
					break;
				// The default branch catches tvMall, the only other view given this listener, so
				// any further tile wired to it would also open IntegralActivity.
				default:
					intent.setClass(MainActivity.this, IntegralActivity.class);
					break;
				}
				startActivity(intent);
			}
		};
		findViewById(R.id.tvWorks).setOnClickListener(entries);
		findViewById(R.id.tvManicurist).setOnClickListener(entries);
		findViewById(R.id.tvStore).setOnClickListener(entries);
		findViewById(R.id.tvMember).setOnClickListener(entries);
		findViewById(R.id.tvMall).setOnClickListener(entries);
	}

	private void requestAdList() {
		// The carousel enters its loading state first; each callback below replaces that state
		// with a tip, the no-data state or the ads.
		advertiseView.showLoading();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// Only page 1 is requested, and no later pages are loaded from this screen.
		parameters.put("page", "1");
		APIManager.getInstance(this).listAd(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A null weak reference means the activity has been collected, and the tip is
				// skipped.
				MainActivity activity = (MainActivity) weakThis.get();
				if (activity != null) {
					advertiseView.showTips("加载失败，点击重试");
				}
			}
		}, new Response.Listener<RequestListResult<Ad>>() {
			@Override
			public void onResponse(RequestListResult<Ad> response) {
				MainActivity activity = (MainActivity) weakThis.get();
				if (activity == null) {
					return;
				}
				// Passing false shows no toast: a null response or a code other than 1 becomes the
				// retry tip inside the carousel. An empty or null content list then gives the
				// no-data state.
				if (activity.hasError(response, false)) {
					advertiseView.showTips("加载失败，点击重试");
				} else if (response.content == null || response.content.isEmpty()) {
					advertiseView.setNoData();
				} else {
					advertiseView.setData(response.content);
				}
			}
		});
	}

	@Override
	protected void updateUserInfo() {
		User user = SettingsManager.getUser();
		// With no stored user, the right-hand text stays as the layout defines it.
		if (user != null) {
			setRightTxt(user.area);
		}
	}
}
