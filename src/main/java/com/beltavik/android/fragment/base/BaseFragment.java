/*
 * Base for fragments: inflates a shared frame holding a content area, a loading overlay and a
 * no-data image and text, then has the subclass fill the content area through setContentView
 * during onCreateView. It keeps a snapshot of the stored user and, on resume, calls updateData
 * when the user's addressId differs from the snapshot. It also offers toast error reporting,
 * result checks where code 1 means success, one reused progress dialog, and a keyword that
 * subclasses read in search.
 */
package com.beltavik.android.fragment.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.MainActivity;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.api.RequestResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.User;
import com.beltavik.android.util.ToastUtil;

/**
 * 每个fragment的基类
 */
public abstract class BaseFragment extends Fragment {
	
	/** 用户登录信息 */
	private User currentUser;
	/** Fragment根视图 */
	private View mRootView;
	/** fragment需要填充的区域 */
	private FrameLayout mLayerContextView;
	/** 加载等待View */
	private View mLoadingLayout;
	/** 无数据提示的图片 */
	private ImageView mNoDataImage;
	/** 无数据提示的文字 */
	private TextView mNoDataTxt;
	/** 对话框 */
	private ProgressDialog mProgressDialog;
	/** 关键字 */
	protected String keyword = "";

	/**
	 * Fragment 界面内容设置
	 * 
	 * @param inflater
	 *            当前视图的布局解析器
	 * @param mLayerContextView
	 *            Fragment内容显示的区域
	 */
	public abstract void setContentView(LayoutInflater inflater,
			ViewGroup mLayerContextView);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container; the fragment manager adds the returned
		// root.
		mRootView = inflater.inflate(R.layout.fragment_base, container, false);
		// The snapshot that onResume compares against.
		currentUser = SettingsManager.getUser();
		
		keyword = "";
		// findViews must run first, because setContentView inflates into mLayerContextView.
		findViews();
		setContentView(LayoutInflater.from(getActivity()), mLayerContextView);
		super.onCreateView(inflater, container, savedInstanceState);
		
		return mRootView;
	}
	
	@Override
	public void onResume() {
		User user = SettingsManager.getUser();
		
		// Reloads only when both users and both addressIds are non-null and differ; a null on
		// either side skips the reload.
		if (currentUser != null && user != null
				&& currentUser.addressId != null && user.addressId != null
				&& !currentUser.addressId.equals(user.addressId)) {
			updateData();
		}
		
		// The snapshot is replaced on every resume, so one address change triggers only one
		// reload.
		currentUser = user;
		super.onResume();
	}

	/**
	 * 查找View
	 */
	private void findViews() {
		mLayerContextView = (FrameLayout) mRootView
				.findViewById(R.id.fragment_base_mLayerContextView);
		mLoadingLayout = mRootView
				.findViewById(R.id.fragment_base_loading_layout);
		mNoDataImage = (ImageView) mRootView
				.findViewById(R.id.fragment_base_nodata_image);
		mNoDataTxt = (TextView) mRootView
				.findViewById(R.id.fragment_base_nodata_text);
	}

	protected MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}
	
	public void showFragment(){
		if (getMainActivity() != null) {
			getMainActivity().showBackBtn(false);
			getMainActivity().showRightBtn(false);
		}
	}
	
	public void hideFragment(){
		
	}

	public void showNetworkDisconnet() {
		showNoData(R.drawable.article_network_fail, "当前网络连接出错", true);
	}

	public void showNoDataTips() {
		showNoData(R.drawable.article_network_fail, "当前没有数据", false);
	}

	/**
	 * The image and text are always shown together, and hideNoData hides both.
	 */
	public void showNoData(int image, String message, boolean reload) {
		mNoDataImage.setImageResource(image);
		mNoDataTxt.setText(message);
		mNoDataImage.setVisibility(View.VISIBLE);
		mNoDataTxt.setVisibility(View.VISIBLE);
	}

	public void hideNoData() {
		mNoDataImage.setVisibility(View.GONE);
		mNoDataTxt.setVisibility(View.GONE);
	}

	/**
	 * 显示加载动画
	 */
	public void showLoading() {
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏加载动画
	 */
	public void hideLoading() {
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示Dialog
	 */
	protected void showProgressDialog() {
		showProgressDialog("加载中，请稍候");
	}

	/**
	 * 
	 * @param msg
	 *            提示信息
	 */
	protected void showProgressDialog(String msg) {
		// The dialog is created once; each call sets its message.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	/**
	 * 隐藏Dialog
	 */
	protected void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 显示异常信息
	 */
	public void showException(Exception e) {
		showException(e, null);
	}

	/**
	 * 显示异常信息，message 非空时优先显示
	 */
	public void showException(Exception e, String message) {
		// An explicit message wins; otherwise a VolleyError gets generic text and any other
		// exception shows its own message. With a null exception and an empty message, nothing is
		// shown.
		if (!TextUtils.isEmpty(message)) {
			ToastUtil.show(getActivity(), message);
		} else if (null != e) {
			if (e instanceof VolleyError) {
				ToastUtil.show(getActivity(), "请求数据失败，请重试");
			} else {
				ToastUtil.show(getActivity(), e.getMessage());
			}
		}
	}

	/**
	 * 判断有没有错误
	 * @param result
	 * @return
	 */
	public boolean hasError(RequestResult<?> result, boolean isShowErrorMsg) {
		String msg = null;
		// Only code 1 counts as success, and a null result is an error. The toast uses the
		// server's msg, or generic text when msg is empty, and appears only if isShowErrorMsg is
		// set.
		if (result == null || result.code != 1) {
			if (isShowErrorMsg) {
				if (result != null) {
					msg = result.msg;
				}
				if (TextUtils.isEmpty(msg)) {
					msg = "请求数据失败，请重试";
					
				}
				ToastUtil.show(getActivity(), msg);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 判断有没有错误
	 * @param result
	 * @return
	 */
	public boolean hasError(RequestListResult<?> result, boolean isShowErrorMsg) {
		// Same rule for list results: a null result or any code other than 1 is an error.
		String msg = null;
		if (result == null || result.code != 1) {
			if (isShowErrorMsg) {
				if (result != null) {
					msg = result.msg;
				}
				
				if (TextUtils.isEmpty(msg)) {
					msg = "请求数据失败，请重试";
					
				}
				ToastUtil.show(getActivity(), msg);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 更新数据
	 */
	protected void updateData() {
		
	}
	
	/**
	 * Only stores the keyword; subclasses read it when search runs.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	/**
	 * 获取关键字
	 * @return
	 */
	public String getKeyWord() {
		return keyword;
	}
	
	public void search() {
		
	}
}
