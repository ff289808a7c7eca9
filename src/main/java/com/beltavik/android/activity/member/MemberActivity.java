/*
 * Shows the member center as four swipeable pages (orders, comments, records and balance) under a
 * row of tab labels. currentIndex is the shared state: tapping a label sets it and moves the
 * pager, a page change sets it through onPageSelected, and updateTabView then marks only the
 * matching label as selected. onNewIntent lets a caller switch pages by passing a TabIndex extra.
 */
package com.beltavik.android.activity.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.compoment.FixedViewPager;
import com.beltavik.android.fragment.BalanceFragment;
import com.beltavik.android.fragment.CommentFragment;
import com.beltavik.android.fragment.OrderFragment;
import com.beltavik.android.fragment.RecordFragment;
import com.beltavik.android.fragment.base.BaseFragment;

import java.util.ArrayList;

public class MemberActivity extends BaseActivity {
	/**
	 * Tab indices; they must match the order in which initViewPager adds fragments to
	 * fragmentsList.
	 */
	private final static int ORDER=0;
	private final static int COMMENT=1;
	private final static int RECORD=2;
	private final static int BALANCE=3;
	
	private TextView tvOrder;
	private TextView tvComment;
	private TextView tvRecord;
	private TextView tvBalance;
	private FixedViewPager mFixedViewPager;
	private ArrayList<BaseFragment> fragmentsList;
	/**
	 * Starts at 0, so the orders page is shown first.
	 */
	private int currentIndex;

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member);
        setTitle("会员中心");

        findView();
        registerListener();
        initViewPager();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void findView(){
		mFixedViewPager = (FixedViewPager) findViewById(R.id.fpMember);
		tvOrder = (TextView) findViewById(R.id.tvOrder);
		tvComment = (TextView) findViewById(R.id.tvComment);
		tvRecord = (TextView) findViewById(R.id.tvRecord);
		tvBalance= (TextView) findViewById(R.id.tvBalance);
		// A limit of 3 with four pages keeps every page's fragment attached, since from any page
		// the other three are within reach.
		mFixedViewPager.setOffscreenPageLimit(3);
	}
	
	private void registerListener(){
		View.OnClickListener listeren=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tvOrder:
					currentIndex = ORDER;
					break;
				case R.id.tvComment:
					currentIndex = COMMENT;
					break;
				case R.id.tvRecord:
					currentIndex = RECORD;
					break;
				case R.id.tvBalance:
					currentIndex = BALANCE;
					break;
				// An unknown view leaves currentIndex as it was, so the pager and labels are just
				// reset to the current page.
				default:
					break;
				}
				mFixedViewPager.setCurrentItem(currentIndex);
				updateTabView();
			}
		};
		
		tvOrder.setOnClickListener(listeren);
		tvComment.setOnClickListener(listeren);
		tvRecord.setOnClickListener(listeren);
		tvBalance.setOnClickListener(listeren);
		
		
		mFixedViewPager.setViewPagerLintener(new FixedViewPager.FixedViewPagerLintener() {
			@Override
			public void onRestoreInstanceState(Parcelable state) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Keeps currentIndex and the labels in step when the page changes by swiping
				// rather than tapping.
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
	
	private void initViewPager(){
		// The list must be filled before setAdapter, because the adapter's getCount and getItem
		// read it directly.
		fragmentsList = new ArrayList<BaseFragment>();
		
		OrderFragment orderFragment = new OrderFragment();
		CommentFragment commentFragment = new CommentFragment();
		RecordFragment recordFragment = new RecordFragment();
		BalanceFragment balanceFragment = new BalanceFragment();
		
		fragmentsList.add(orderFragment);
		fragmentsList.add(commentFragment);
		fragmentsList.add(recordFragment);
		fragmentsList.add(balanceFragment);
		
		MemberPagerAdapter mAdapter = new MemberPagerAdapter(getSupportFragmentManager());
		mFixedViewPager.setAdapter(mAdapter);
		mFixedViewPager.setCurrentItem(currentIndex);
		updateTabView();
	}
	
	private void updateTabView(){
		tvOrder.setSelected(false);
		tvComment.setSelected(false);
		tvRecord.setSelected(false);
		tvBalance.setSelected(false);

		// An index outside 0 to 3 leaves every label unselected.
		if (currentIndex==ORDER) {
			tvOrder.setSelected(true);
		}else if(currentIndex==COMMENT) {
			tvComment.setSelected(true);
		}else if(currentIndex==RECORD) {
			tvRecord.setSelected(true);
		}else if(currentIndex==BALANCE) {
			tvBalance.setSelected(true);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// A missing TabIndex extra opens the orders page. This method changes only the pager;
		// currentIndex and the labels follow through onPageSelected when the pager reports the
		// switch.
		int index = intent.getIntExtra("TabIndex", 0);
		mFixedViewPager.setCurrentItem(index);
	}
	
	class MemberPagerAdapter extends FragmentPagerAdapter {

		public MemberPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same instances every time; FragmentPagerAdapter calls this only for a
			// position whose fragment it does not already hold.
			return fragmentsList.get(position);
		}

		@Override
		public int getCount() {
			// Reports 0 while fragmentsList is still null, before initViewPager runs.
			return fragmentsList != null ? fragmentsList.size() : 0;
		}
	}
}
