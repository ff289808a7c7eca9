/*
 * Loads the available appointment dates and times for one manicurist and shows them in a 290 dp
 * dialog-style window. The manicurist id arrives as an intent extra, and the server's date list
 * drives two things. The first four dates become tab labels, and each date gets its own
 * TimePickerFragment page in a ViewPager. The field currentIndex keeps the highlighted tab and the
 * visible page in step, whether the user taps a tab or swipes.
 */
package com.beltavik.android.activity.appointment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.compoment.FixedViewPager;
import com.beltavik.android.fragment.TimePickerFragment;
import com.beltavik.android.fragment.base.BaseFragment;
import com.beltavik.android.pojo.Time;
import com.beltavik.android.util.AndroidUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TimePickActivity extends BaseActivity {
	/**
	 * Intent extra keys read in onCreate. No request is sent without the manicurist id, and the
	 * order id is handed on unchanged to every page fragment.
	 */
	public static final String DATA_MANICURIS_ID = "DATA_MANICURIS_ID";
	public static final String DATA_ORDER_ID = "DATA_ORDER_ID";
	/**
	 * Tab indices that are also ViewPager positions, so tab N always shows page N.
	 */
	private static final int DATE1 = 0;
	private static final int DATE2 = 1;
	private static final int DATE3 = 2;
	private static final int DATE4 = 3;
	private TextView tvDate1;
	private TextView tvDate2;
	private TextView tvDate3;
	private TextView tvDate4;
	private FixedViewPager fpDate;
	private ArrayList<BaseFragment> fragmentsList;
	/**
	 * Both tab taps and page swipes write this, then call updateTabView, so the highlight follows
	 * whichever changed last.
	 */
	private int currentIndex;
	private String manicurstid;
	private String orderId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_picker);
		hideHeaderView();
		//底部弹出一层
		int height = AndroidUtil.dip2px(this, 290);
		// The 290 dp height is first converted to pixels for the screen density and then applied
		// to the window.
		AndroidUtil.setDialogView(getWindow(), height);
		manicurstid = getIntent().getStringExtra(DATA_MANICURIS_ID);
		orderId = getIntent().getStringExtra(DATA_ORDER_ID);
		// The order is needed: the views must be found before listeners attach to them, and the
		// request goes last so its callback finds the views ready.
		findView();
		registerListener();
		requestTimeList();
	}
	
	private void findView() {
		tvDate1 = (TextView) findViewById(R.id.tvDate1);
		tvDate2 = (TextView) findViewById(R.id.tvDate2);
		tvDate3 = (TextView) findViewById(R.id.tvDate3);
		tvDate4 = (TextView) findViewById(R.id.tvDate4);
		
		fpDate = (FixedViewPager) findViewById(R.id.fpDate);
		// Keeps up to three pages on each side of the current one alive, so with four dates no
		// page is torn down while swiping.
		fpDate.setOffscreenPageLimit(3);
	}
	
	private void initData(List<Time> timeList){
		// Labels are set only when there are at least four entries; with fewer, none are set, yet
		// initViewPager still builds one page per entry.
		if(timeList != null && timeList.size() > 3){
			Time time1 = timeList.get(0);
			tvDate1.setText(time1.date);
			
			Time time2 = timeList.get(1);
			tvDate2.setText(time2.date);
			
			Time time3 = timeList.get(2);
			tvDate3.setText(time3.date);
			
			Time time4 = timeList.get(3);
			tvDate4.setText(time4.date);
		}
	}
	
	private void registerListener() {
		View.OnClickListener listeren = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click from any other view leaves currentIndex unchanged and just re-applies
				// it.
				switch(v.getId()){
				case R.id.tvDate1:
					currentIndex = DATE1;
					break;
				case R.id.tvDate2:
					currentIndex = DATE2;
					break;
				case R.id.tvDate3:
					currentIndex = DATE3;
					break;
				case R.id.tvDate4:
					currentIndex = DATE4;
					break;
				}
				fpDate.setCurrentItem(currentIndex);
				updateTabView();
			}
		};
		tvDate1.setOnClickListener(listeren);
		tvDate2.setOnClickListener(listeren);
		tvDate3.setOnClickListener(listeren);
		tvDate4.setOnClickListener(listeren);
		
		fpDate.setViewPagerLintener(new FixedViewPager.FixedViewPagerLintener() {
			@Override
			public void onRestoreInstanceState(Parcelable state) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				updateTabView();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	private void initViewPager(List<Time> timeList){
		if(timeList != null){
			// Rebuilt on each successful response; the adapter reads this field, so it must be
			// filled before setAdapter.
			fragmentsList = new ArrayList<BaseFragment>();
			for(int i = 0; i < timeList.size(); i++){
				Time time = timeList.get(i);
				TimePickerFragment pickerFragment = new TimePickerFragment();
				pickerFragment.setTimeList(time.children);
				pickerFragment.setOrderId(orderId);
				//id 用于生成日期和时间的唯一id
				pickerFragment.setDateId(i);
				pickerFragment.setDateName(time.date);
				pickerFragment.setYearName(time.year);
				fragmentsList.add(pickerFragment);
			}
			AppointPagerAdapter transferListPagerAdapter = 
					new AppointPagerAdapter(getSupportFragmentManager());
			fpDate.setAdapter(transferListPagerAdapter);
			// Shows the tab that was current before the reload, or the first page (0) on first
			// load.
			fpDate.setCurrentItem(currentIndex);
			updateTabView();
		}
	}
	
	class AppointPagerAdapter extends FragmentPagerAdapter{
		
		public AppointPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}
		
		@Override
		public int getCount() {
			// Before the first response the list is null, so the pager shows zero pages.
			return fragmentsList != null ? fragmentsList.size() : 0;
		}
	}
	
	private void updateTabView(){
		// Clears all four tabs, then selects one; an index above 3 (e.g. a fifth page) leaves none
		// highlighted.
		tvDate1.setSelected(false);
		tvDate2.setSelected(false);
		tvDate3.setSelected(false);
		tvDate4.setSelected(false);
		if(currentIndex == DATE1){
			tvDate1.setSelected(true);
		} else if(currentIndex == DATE2){
			tvDate2.setSelected(true);
		} else if(currentIndex == DATE3){
			tvDate3.setSelected(true);
		} else if(currentIndex == DATE4){
			tvDate4.setSelected(true);
		}
	}
	
	private void requestTimeList(){
		// With an empty id, nothing is requested, no loading indicator appears and the pager stays
		// empty.
		if(!TextUtils.isEmpty(manicurstid)){
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("DivisionId", manicurstid);
			showLoading();
			APIManager apiManager = APIManager.getInstance(this);
			apiManager.getTimeByManicure(parameters, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// If weakThis yields null, the callback does nothing.
						TimePickActivity weakActivity = (TimePickActivity) weakThis.get();
						if(weakActivity != null){
							weakActivity.hideLoading();
							weakActivity.showException(error);
						}
					}
				}, new Response.Listener<RequestListResult<Time>>() {
					@Override
					public void onResponse(RequestListResult<Time> response) {
						TimePickActivity weakActivity = (TimePickActivity) weakThis.get();
						if(weakActivity != null){
							weakActivity.hideLoading();
							// Only a response that hasError accepts builds the labels and then the
							// pages.
							if(!weakActivity.hasError(response, true)){
								List<Time> timeList = response.content;
								initData(timeList);
								initViewPager(timeList);
							}
						}
					}
				});
		}
	}
}
