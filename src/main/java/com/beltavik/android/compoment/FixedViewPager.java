/*
 * A ViewPager that forwards its page-change callbacks and each state restore to one listener.
 * setViewPagerLintener stores the listener and installs an inner OnPageChangeListener that passes
 * on every event. onRestoreInstanceState lets the pager restore itself first and then tells the
 * same listener.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose page events and state restore go to one FixedViewPagerLintener.
 */
public class FixedViewPager extends ViewPager {

	private FixedViewPagerLintener lintener;

	public FixedViewPager(Context context) {
		super(context);
	}

	public FixedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPagerLintener(FixedViewPagerLintener l) {
		this.lintener = l;
		// Each call installs a new relay, replacing any page-change listener set earlier through
		// setOnPageChangeListener.
		setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				lintener.onPageSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				lintener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				lintener.onPageScrollStateChanged(state);
			}
		});
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The pager takes back its own saved state before the listener hears of it.
		super.onRestoreInstanceState(state);
		if (lintener != null) {
			lintener.onRestoreInstanceState(state);
		}
	}

	public interface FixedViewPagerLintener {
		void onRestoreInstanceState(Parcelable state);

		void onPageSelected(int position);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageScrollStateChanged(int state);
	}
}
