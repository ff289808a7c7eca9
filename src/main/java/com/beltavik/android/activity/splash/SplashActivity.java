/*
 * Runs the launch screen: it shows splash images, loads the app's base settings from the server
 * and then opens LoginActivity. On the first launch it moves on only after the base request
 * succeeds, and offers a retry-or-quit dialog when it fails. On later launches it shows the splash
 * pictures cached by the previous run and leaves after a fixed three-second delay. Every start
 * also asks for a fresh splash list, draws it into the second pair of image views and caches it
 * for the next start. The base callbacks and updateAppData share the flags baseError, baseFinish
 * and showAlert, and requestAppData resets them before each base request.
 */
package com.beltavik.android.activity.splash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.activity.login.LoginActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Base;
import com.beltavik.android.pojo.Splash;

import java.util.Hashtable;
import java.util.List;

public class SplashActivity extends BaseActivity {

	private NetworkImageView ivSplash;
	private NetworkImageView ivSplashBg;
	private NetworkImageView ivSplashLoad;
	private NetworkImageView ivSplashLoadBg;

	/**
	 * Outcome of the current base request: baseError is set on a network or response error and
	 * baseFinish on success, and updateAppData reads both.
	 */
	private boolean baseError, baseFinish;
	private boolean showAlert ;
	/**
	 * First item of the last successful base response; it stays null until then, or when that
	 * response list was empty.
	 */
	private Base base;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		hideHeaderView();
		findView();
		registerListener();
		// Welcome images are set before showSplash, so both image views have a placeholder even on
		// paths that never call setImageUrl on them.
		loadDefaoultImage();
		showSplash();

	}

	private void findView() {
		ivSplash = (NetworkImageView) findViewById(R.id.ivSplash);
		ivSplashBg = (NetworkImageView) findViewById(R.id.ivSplashBg);
		ivSplashLoad = (NetworkImageView) findViewById(R.id.ivSplashLoad);
		ivSplashLoadBg = (NetworkImageView) findViewById(R.id.ivSplashLoadBg);
	}

	private void registerListener() {
	}

	private void showSplash() {

		if (SettingsManager.getInstance().isFirstLaunch()) {
			loadDefaoultImage();

			requestAppData();
		} else {
			requestAppData();
			// Index 0 supplies the background picture and index 1 the main picture, so a cached
			// list needs at least two entries; with fewer, the welcome images stay.
			List<Splash> listSplash = SettingsManager.getSplashList();
			if (listSplash != null && listSplash.size() > 1) {
				Splash splashBg = listSplash.get(0);
				Splash splash = listSplash.get(1);
				String mainPic = splash.mainpic;
				String mainBg = splashBg.bgpic;
				ivSplash.setDefaultImageResId(R.drawable.ic_default_big);
				ivSplash.setErrorImageResId(R.drawable.ic_default_big);
				ivSplashBg.setDefaultImageResId(R.drawable.ic_default_big);
				ivSplashBg.setErrorImageResId(R.drawable.ic_default_big);
				ivSplash.setImageUrl(mainPic,
						APIManager.getInstance(SplashActivity.this)
								.getImageLoader());
				ivSplashBg.setImageUrl(mainBg, APIManager
						.getInstance(SplashActivity.this).getImageLoader());
			} else {
				loadDefaoultImage();
			}
			// On later launches navigation does not wait for the base request: after 3 × 1000 =
			// 3000 ms the login screen opens whatever that request returned.
			ivSplash.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Not after the user has left the splash with back.
					if (!isFinishing()) {
						gotoLoginActivity();
					}
				}
			}, 3 * 1000);
		}
		requestSplash();
	}

	private void loadDefaoultImage() {
		ivSplash.setDefaultImageResId(R.drawable.welcome);
		ivSplash.setErrorImageResId(R.drawable.welcome);
		ivSplashBg.setDefaultImageResId(R.drawable.welcome_bg);
		ivSplashBg.setErrorImageResId(R.drawable.welcome_bg);
	}

	private void requestAppData() {
		// Clearing the flags first lets a retry start from a clean state; this also clears
		// showAlert before the dialog's own reset.
		baseError = false;
		baseFinish = false;
		showAlert =false;
		requestBase();
	}

	private void requestSplash() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("page", "1");
		APIManager apiManager = APIManager.getInstance(this);
		apiManager.getSplash(parameters, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, new Response.Listener<RequestListResult<Splash>>() {

			@Override
			public void onResponse(RequestListResult<Splash> response) {
				// When weakThis no longer yields the activity, or hasError reports a problem, the
				// fresh list is dropped and the cache keeps its old value.
				SplashActivity weakActivity = (SplashActivity) weakThis.get();
				if (weakActivity == null || weakActivity.hasError(response, false)) {
					return;
				}
				List<Splash> splashList = response.content;
				if (splashList != null && splashList.size() > 1) {
					Splash splashBg = splashList.get(0);
					Splash splash = splashList.get(1);
					String mainPic = splash.mainpic;
					String mainBg = splashBg.bgpic;
					ivSplashLoad.setImageUrl(mainPic, APIManager.getInstance(
							SplashActivity.this).getImageLoader());
					ivSplashLoadBg.setImageUrl(mainBg, APIManager.getInstance(
							SplashActivity.this).getImageLoader());
				}
				// Stored whatever its size, null included; showSplash reads it on the next
				// non-first launch.
				SettingsManager.setSplashList(splashList);
			}
		});
	}

	private void requestBase() {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("page", "1");
		APIManager apiManager = APIManager.getInstance(this);
		apiManager.getBase(parameters, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				baseError = true;
				SplashActivity weakActivity = (SplashActivity) weakThis.get();
				if (weakActivity != null) {
					updateAppData();
				}
			}
		}, new Response.Listener<RequestListResult<Base>>() {

			@Override
			public void onResponse(RequestListResult<Base> response) {
				SplashActivity weakActivity = (SplashActivity) weakThis.get();
				if (weakActivity != null) {
					if (weakActivity.hasError(response, false)) {
						baseError = true;
						updateAppData();
					} else {
						List<Base> listBase = response.content;
						// An empty or null list still counts as finished, but it leaves base null,
						// so no settings are saved.
						if (listBase != null && listBase.size() > 0) {
							base = listBase.get(0);
						}
						baseFinish = true;
						updateAppData();
					}
				}
			}
		});
	}

	/**
	 * 更新设置参数
	 */
	private void updateAppData() {
		// The retry dialog appears only on the first launch; on later launches a base error is
		// ignored and the timer still opens the login screen.
		if (baseError && SettingsManager.getInstance().isFirstLaunch()) {
			if(!showAlert){
				showAlert = true;
				hideLoading();
				AlertDialog.Builder builder =new AlertDialog.Builder(this);
				builder.setTitle("获取数据失败,是否重试？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						requestAppData();
						showAlert = false;
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancelling closes the splash without marking the first launch done, so
						// the next start takes the first-launch path again.
						finish();
						showAlert = false;
					}
				})
				.setCancelable(false)
				.show();
			}
		} else {
			// On a non-first launch, success only saves base, and the timer set in showSplash does
			// the navigation.
			if (baseFinish) {
				if (base != null) {
					SettingsManager.setBase(base);
				}
				if (SettingsManager.getInstance().isFirstLaunch()) {
					gotoLoginActivity();
				}
			}
		}
	}

	private void gotoLoginActivity() {
		// Once this is marked done, every later start goes through the cached-splash, timed path
		// in showSplash.
		SettingsManager.getInstance().setFirstLaunchDone();
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

}
