/*
 * Base for the app's screens. It installs a frame holding a title bar and a content area, and
 * routes each subclass's setContentView into that area, so every screen keeps the same header,
 * loading view and no-data tip. It keeps a weak reference to itself for response listeners, offers
 * helpers for the header, a progress dialog and error toasts, and judges server results by their
 * code. requestUpdateUser fetches the user, saves it through SettingsManager and then calls the
 * updateUserInfo hook that subclasses override.
 */
package com.beltavik.android.activity.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.MyApplication;
import com.beltavik.android.R;
import com.beltavik.android.activity.MainActivity;
import com.beltavik.android.activity.appointment.SelectCityActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.User;
import com.beltavik.android.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * 每个Activity的基类: 标题栏(返回, 标题, 右侧文字或图标), 内容区, 加载中和无数据提示
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate. Response listeners call get() and skip their work when it returns null.
	 */
	protected WeakReference<BaseActivity> weakThis;

	private View rlHeader;
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvRight;
	private ImageView ivRight;
	private ViewGroup mLayerContextView;
	private View mLoadingView;
	private ImageView mNoDataImage;
	private TextView mNoDataTxt;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		weakThis = new WeakReference<BaseActivity>(this);
		// super.setContentView installs the frame itself. The override below needs
		// mLayerContextView, so subclasses must call super.onCreate before their own
		// setContentView.
		super.setContentView(R.layout.activity_base);
		rlHeader = findViewById(R.id.rlHeader);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvRight = (TextView) findViewById(R.id.tvRight);
		ivRight = (ImageView) findViewById(R.id.ivRight);
		mLayerContextView = (ViewGroup) findViewById(R.id.fragment_base_mLayerContextView);
		mLoadingView = findViewById(R.id.fragment_base_loading_layout);
		mNoDataImage = (ImageView) findViewById(R.id.fragment_base_nodata_image);
		mNoDataTxt = (TextView) findViewById(R.id.fragment_base_nodata_text);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 布局放进内容区, 标题栏保留 */
	@Override
	public void setContentView(int layoutResID) {
		// Clearing first makes a repeated call replace the content instead of stacking a second
		// layout under the first.
		mLayerContextView.removeAllViews();
		// Passing the container as root attaches the inflated views to it and gives them its
		// layout params.
		LayoutInflater.from(this).inflate(layoutResID, mLayerContextView);
	}

	@Override
	public void setTitle(CharSequence title) {
		// super.setTitle keeps the window title in step with the header text.
		super.setTitle(title);
		tvTitle.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the resource, then reuses the CharSequence overload so both titles are set.
		setTitle(getText(titleId));
	}

	public void setRightTxt(String text) {
		tvRight.setText(text);
		// Setting the text also makes it visible; showRightBtn(false) hides it again.
		tvRight.setVisibility(View.VISIBLE);
	}

	public void setRightTxtOnClickListener(View.OnClickListener listener) {
		tvRight.setOnClickListener(listener);
	}

	public void setRightIcon(int resId, View.OnClickListener listener) {
		ivRight.setImageResource(resId);
		ivRight.setOnClickListener(listener);
		ivRight.setVisibility(View.VISIBLE);
	}

	public void hideHeaderView() {
		rlHeader.setVisibility(View.GONE);
	}

	public void showBackBtn(boolean show) {
		ivBack.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showRightBtn(boolean show) {
		tvRight.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		mLoadingView.setVisibility(View.GONE);
	}

	public void showNoDataTips() {
		mNoDataImage.setImageResource(R.drawable.article_network_fail);
		mNoDataTxt.setText("当前没有数据");
		mNoDataImage.setVisibility(View.VISIBLE);
		mNoDataTxt.setVisibility(View.VISIBLE);
	}

	public void hideNoData() {
		mNoDataImage.setVisibility(View.GONE);
		mNoDataTxt.setVisibility(View.GONE);
	}

	public void showProgressDialog(String msg) {
		// The dialog is created on first use and reused afterwards, so later calls only change the
		// message.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		// Does nothing if no dialog was ever created.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	public void showException(VolleyError error) {
		// The error itself is not inspected; every failure shows the same generic toast.
		ToastUtil.show(this, "请求数据失败，请重试");
	}

	/**
	 * 判断有没有错误: 只有 code 1 算成功, 与 BaseFragment 相同; 列表结果也是 RequestResult
	 */
	public boolean hasError(RequestResult<?> result, boolean isShowErrorMsg) {
		// A null result also counts as an error, so a false return means a non-null result with
		// code 1. Example: code 0 with an empty msg and isShowErrorMsg true shows the generic
		// text; code 0 with a msg shows that msg.
		if (result == null || result.code != 1) {
			if (isShowErrorMsg) {
				String msg = result != null ? result.msg : null;
				ToastUtil.show(this, TextUtils.isEmpty(msg) ? "请求数据失败，请重试" : msg);
			}
			return true;
		}
		return false;
	}

	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}

	public void gotoMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity and
		// delivers the intent to it instead of creating a new one. finish() also closes this
		// screen when no MainActivity is below it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	public void gotoSelectCity() {
		startActivity(new Intent(this, SelectCityActivity.class));
	}

	/**
	 * 从服务器获取最新用户信息, 保存后调用 updateUserInfo
	 */
	public void requestUpdateUser(String unionid) {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// Hashtable rejects null values with NullPointerException, so a null unionid is sent as an
		// empty string.
		parameters.put("Unionid", unionid == null ? "" : unionid);
		APIManager.getInstance(this).getUser(parameters, new Response.ErrorListener() {
			// Failures are dropped, and the stored user stays unchanged.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, new Response.Listener<RequestResult<User>>() {
			@Override
			public void onResponse(RequestResult<User> response) {
				BaseActivity activity = weakThis.get();
				// Saves only when the activity still exists, the code is 1 and content is present;
				// in any other case nothing is stored and the hook is not called.
				if (activity != null && !activity.hasError(response, false) && response.content != null) {
					SettingsManager.saveUser(response.content);
					activity.updateUserInfo();
				}
			}
		});
	}

	/** 用户信息更新后调用, 子类刷新界面 */
	protected void updateUserInfo() {
	}
}
