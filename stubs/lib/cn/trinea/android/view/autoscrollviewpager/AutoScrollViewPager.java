/*
 * Stand-in for the AutoScrollViewPager library (not served by any registry): a ViewPager that,
 * once started, moves to the next page every interval on the UI thread.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

    private long interval = 1500;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // Jumps to the next page with no animation and wraps to page 0; the library's
                // automatic scroll slides between pages.
                setCurrentItem(next < adapter.getCount() ? next : 0, false);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        stopAutoScroll();
        postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        removeCallbacks(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
