/*
 * Shows a grid of time slots handed in by its host and reports the tapped slot by local broadcast.
 * The host must call the setters, at least setTimeList, before the fragment resumes, because
 * onResume passes timeList to the adapter and clicks index into it. A free slot is broadcast with
 * the order and date data, and the hosting activity is then closed; any other slot only shows a
 * toast.
 */
package com.beltavik.android.fragment;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.beltavik.android.R;
import com.beltavik.android.adapter.TimeAdapter;
import com.beltavik.android.fragment.base.BaseFragment;
import com.beltavik.android.pojo.Children;
import com.beltavik.android.util.ToastUtil;

import java.util.List;

public class TimePickerFragment extends BaseFragment {
	private List<Children> timeList;
	private TimeAdapter adapter;
	private GridView gvTime;
	private String orderId;
	private int dateId;
	private String dateName;
	private String yearName;

	@Override
	public void setContentView(LayoutInflater inflater, ViewGroup mLayerContextView) {
		View view = inflater.inflate(R.layout.fragment_time_picker, mLayerContextView);
		findView(view);
		regsiterListener();
	}

	@Override
	public void onResume() {
		if (adapter != null) {
			adapter.setData(timeList);
		}
		super.onResume();
	}

	private void findView(View view) {
		gvTime = (GridView) view.findViewById(R.id.gvTime);
		adapter = new TimeAdapter(this.getActivity());
		gvTime.setAdapter(adapter);
	}

	private void regsiterListener() {
		gvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Children children = timeList.get(position);
				// Only slots whose state is exactly 可预约 are sent; any other state is treated as
				// taken.
				if (children.state.equals("可预约")) {
					// OrderFragment's receiver listens for this action and reads Time, OrderId and
					// DateId; it does not read DateName or YearName.
					String uniqueActionString = "com.beltavik.changetime";
					Intent intent = new Intent(uniqueActionString);
					intent.putExtra("Time", children);
					intent.putExtra("OrderId", orderId);
					intent.putExtra("DateId", dateId);
					intent.putExtra("DateName", dateName);
					intent.putExtra("YearName", yearName);
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
					// Finished right after sending, so the picker closes as soon as a free slot is
					// chosen.
					getActivity().finish();
				} else {
					ToastUtil.show(getActivity(), "该时间已被预约");
				}
			}
		});
	}

	public void setTimeList(List<Children> timeList) {
		this.timeList = timeList;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setDateId(int dateId) {
		this.dateId = dateId;
	}

	public void setDateName(String name) {
		this.dateName = name;
	}

	public void setYearName(String year) {
		this.yearName = year;
	}
}
