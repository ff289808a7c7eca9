/*
 * Lists the signed-in user's evaluation records in a pull-down list. The list and adapter are set
 * up once in setContentView. Each resume and each pull-down then call requestCommentList, which
 * posts the user's weiUserId to APIManager.getEvaluationRecord and hands a non-empty result to the
 * adapter. A failed request and an empty result both end with the no-data tips.
 */
package com.beltavik.android.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.adapter.CommentAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.fragment.base.BaseFragment;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Evaluation;
import com.beltavik.android.pojo.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;

public class CommentFragment extends BaseFragment {
	private PullToRefreshListView lvComment;
	private CommentAdapter mAdapter;

	@Override
	public void setContentView(LayoutInflater inflater, ViewGroup mLayerContextView) {
		View view = inflater.inflate(R.layout.fragment_comment, mLayerContextView);
		findView(view);
		regsiterListener();
	}

	private void findView(View view) {
		lvComment = (PullToRefreshListView) view.findViewById(R.id.lvComment);
		// Pull-up is not enabled, which is why onPullUpToRefresh does nothing.
		lvComment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new CommentAdapter(getActivity());
		lvComment.setAdapter(mAdapter);
	}

	private void regsiterListener() {
		lvComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestCommentList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

	}

	@Override
	public void onResume() {
		// The fetch runs before super.onResume on every resume, so the list is requested again
		// each time the fragment comes back to the foreground.
		requestCommentList();
		super.onResume();
	}

	private void requestCommentList() {
		User user = SettingsManager.getUser();

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("weiUserId", user.weiuserid);
		showLoading();

		APIManager apiManager = APIManager.getInstance(getActivity());

		apiManager.getEvaluationRecord(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				showException(error);
				// On a network failure the no-data tips are shown as well as the error message.
				showNoDataTips();
				lvComment.onRefreshComplete();
			}
		}, new Response.Listener<RequestListResult<Evaluation>>() {
			@Override
			public void onResponse(RequestListResult<Evaluation> response) {
				hideLoading();
				// The refresh state ends before the result is checked, so the spinner stops even
				// when hasError flags the response.
				lvComment.onRefreshComplete();

				if (!hasError(response, false)) {
					List<Evaluation> evaluationList = response.content;

					if (evaluationList != null && evaluationList.size() > 0) {
						if (mAdapter != null) {
							mAdapter.setData(evaluationList);
						}
						hideNoData();
					} else {

						showNoDataTips();
					}
				}
			}
		});
	}
}
