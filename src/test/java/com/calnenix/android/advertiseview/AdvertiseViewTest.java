/*
 * Tests AdvertiseView, an ad pager with an indicator, a description bar, a loading and tips layer
 * and auto scroll, hosted in a plain Activity with native graphics so drawn pixels can be counted.
 * Each test gets a fresh 480 by 200 px view whose listener records clicks in clicks as {"ad",
 * data} or {"reload"}. Time moves only through the main looper's idleFor, which runs layout,
 * posted work and the auto-scroll timer; 4000 ms is enough for one step. The last test covers
 * CacheLog, which returns −1 until enabled.
 */
package com.calnenix.android.advertiseview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltavik.android.R;
import com.calnenix.android.imagecachelib.CacheLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdvertiseViewTest {

    private Activity activity;
    private AdvertiseView view;
    private final List<Object[]> clicks = new ArrayList<Object[]>();

    /**
     * Minimal AdvertiseData with no image URL; item 2's empty summary makes the description show
     * its title instead.
     */
    static class Item implements AdvertiseData {
        final String id, title, summary;

        Item(String id, String title, String summary) {
            this.id = id;
            this.title = title;
            this.summary = summary;
        }

        public String getAdId() { return id; }
        public String getAdTitle() { return title; }
        public String getAdSummary() { return summary; }
        public String getAdImageUrl() { return null; }
    }

    private static final List<Item> THREE = Arrays.asList(new Item("1", "一", "first"), new Item("2", "二", ""), new Item("3", "三", "third"));

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new AdvertiseView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(480, 200));
        view.setAdvertiseListener(new AdvertiseListener() {
            @Override
            public void onClickAdvertiseView(View v, AdvertiseData data) {
                clicks.add(new Object[] {"ad", data});
            }

            @Override
            public void onClickReload(View v) {
                clicks.add(new Object[] {"reload"});
            }
        });
    }

    /**
     * Runs main-looper tasks due within ms of simulated time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private IndecatorView dots() {
        return view.findViewById(R.id.view_advertise_indecatorView);
    }

    private String description() {
        return ((TextView) view.findViewById(R.id.view_advertise_descriptionTV)).getText().toString();
    }

    private boolean shown(int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The page on screen is the pager child whose left edge equals the pager's scroll offset; none
     * lines up while a scroll is still moving.
     */
    private View currentPage() {
        ViewPager pager = view.getAutoScrollViewPager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void severalItemsLoopAndAutoScrollWithIndicatorAndDescription() {
        view.setData(THREE);
        idle(10);
        ViewPager pager = view.getAutoScrollViewPager();
        // With more than one item the adapter reports Integer.MAX_VALUE pages so the loop has no
        // reachable end, while the indicator keeps one dot per item.
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
        assertEquals(3, dots().getCount());
        assertEquals(0, dots().getSelectedPosition());
        assertEquals("first", description());
        int start = pager.getCurrentItem();
        // After 4000 ms the pager is one page forward; moving to one before the start wraps to the
        // last item, index 2, whose summary is shown.
        idle(4000);
        assertEquals(start + 1, pager.getCurrentItem());
        assertEquals(1, dots().getSelectedPosition());
        assertEquals("二", description());
        pager.setCurrentItem(start - 1, false);
        assertEquals(2, dots().getSelectedPosition());
        assertEquals("third", description());
    }

    @Test
    public void loopingPositionsFoldOntoTheData() {
        view.setData(THREE);
        AdvertiseView.AdPagerAdapter adapter = (AdvertiseView.AdPagerAdapter) view.getAutoScrollViewPager().getAdapter();
        // Each pair is {pager position, data index}. The cases agree with (position − 5000) mod 3
        // taken non-negative: 5004 gives 4 → 1, 4999 gives −1 → 2, and 2 gives −4998 → 0.
        int[][] cases = {{5000, 0}, {5001, 1}, {5004, 1}, {4999, 2}, {4998, 1}, {4997, 0}, {2, 0}};
        for (int[] c : cases) {
            assertEquals("page " + c[0], c[1], adapter.getDataPosition(c[0]));
        }
    }

    @Test
    public void oneItemStaysAFixedPageAndEmptyDataShowsNoDataText() {
        // A single item gives a one-page adapter that is still at page 0 after 9000 ms, so no auto
        // scroll runs.
        view.setData(THREE.subList(0, 1));
        idle(9000);
        ViewPager pager = view.getAutoScrollViewPager();
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // setNoData after setDefaultImageResource shows one page holding the default image, with
        // the no-data text in the bar.
        AdvertiseView empty = new AdvertiseView(activity);
        activity.setContentView(empty);
        empty.setDefaultImageResource(R.drawable.ic_default_big);
        empty.setNoData();
        idle(10);
        assertEquals("暂无数据", ((TextView) empty.findViewById(R.id.view_advertise_descriptionTV)).getText().toString());
        assertEquals(1, empty.getAutoScrollViewPager().getAdapter().getCount());
        android.widget.ImageView page = (android.widget.ImageView) empty.getAutoScrollViewPager().getChildAt(0);
        assertEquals(R.drawable.ic_default_big, shadowOf(page.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void laterDataReplacesTheShownPagesAndStartsLooping() {
        // Data set after no-data replaces the pages: the single page's click reports item 0, then
        // three items switch to the looping adapter, start on item 0 and auto scroll.
        view.setNoData();
        idle(10);
        view.setData(THREE.subList(0, 1));
        idle(10);
        currentPage().performClick();
        assertSame(THREE.get(0), clicks.get(0)[1]);
        view.setData(THREE);
        idle(10);
        ViewPager pager = view.getAutoScrollViewPager();
        assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
        assertEquals(3, dots().getCount());
        currentPage().performClick();
        assertSame(THREE.get(0), clicks.get(1)[1]);
        int start = pager.getCurrentItem();
        idle(4000);
        assertEquals(start + 1, pager.getCurrentItem());
    }

    @Test
    public void loadingTipsAndTheirClickRoutes() {
        // showLoading hides the pager and bar and shows progress; showTips swaps the progress for
        // the text, and a click on the layer reports reload rather than an ad.
        view.setDescriptionViewVisible(true);
        view.showLoading();
        assertTrue(shown(R.id.view_advertise_loadingController) && shown(R.id.view_advertise_progressBar));
        assertTrue(!shown(R.id.view_advertise_viewPager) && !shown(R.id.view_advertise_maskBarLayout));
        view.showTips("加载失败");
        assertTrue(shown(R.id.view_advertise_tipsTV) && !shown(R.id.view_advertise_progressBar));
        assertEquals("加载失败", ((TextView) view.findViewById(R.id.view_advertise_tipsTV)).getText().toString());
        view.findViewById(R.id.view_advertise_loadingController).performClick();
        assertEquals("reload", clicks.get(0)[0]);

        // Once data arrives the layer hides and the bar shows, because the description view was
        // made visible; with it turned off, hideLoading brings back only the pager.
        view.setData(THREE);
        idle(10);
        assertTrue(!shown(R.id.view_advertise_loadingController) && shown(R.id.view_advertise_maskBarLayout));
        currentPage().performClick();
        assertSame(THREE.get(0), clicks.get(1)[1]);
        view.setDescriptionViewVisible(false);
        view.showLoading();
        view.hideLoading();
        assertTrue(shown(R.id.view_advertise_viewPager) && !shown(R.id.view_advertise_maskBarLayout));
    }

    /**
     * Counts opaque white pixels in a drawing of v, to compare the indicator before and after a
     * radius change.
     */
    private int drawnPixels(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                n += bitmap.getPixel(x, y) == 0xffffffff ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void barTextAndDotsFollowTheirSettings() {
        view.setDescriptionViewVisible(true);
        view.setData(THREE);
        // The bar height is given in dp and converted with density, rounding half up (40 dp at
        // density 1.5 gives 60 px), while the text size set in px is used as is.
        view.setMaskBarLayoutHeight(40);
        view.setDescriptionTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        idle(10);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (40 * density + 0.5f), view.findViewById(R.id.view_advertise_maskBarLayout).getHeight());
        assertEquals(30f, ((TextView) view.findViewById(R.id.view_advertise_descriptionTV)).getTextSize(), 0.01);
        int small = drawnPixels(dots());
        // A dot radius of 8 must draw more than four times the white pixels of the default.
        view.setIndicatorViewRadis(8);
        assertTrue(drawnPixels(dots()) > small * 4);
    }

    @Test
    public void releaseAndDetachMakeLaterCallsHarmless() {
        view.setData(THREE);
        // After release, timers and every setter below must not throw, and the pager is gone; a
        // view removed from its parent before setData gets no pager either.
        view.release();
        idle(8000);
        view.setData(THREE);
        view.setNoData();
        view.showLoading();
        view.showTips("x");
        view.hideLoading();
        view.setIndicatorViewRadis(5);
        assertNull(view.getAutoScrollViewPager());

        AdvertiseView detached = new AdvertiseView(activity);
        activity.setContentView(detached);
        ((FrameLayout) detached.getParent()).removeView(detached);
        detached.setData(THREE);
        assertNull(detached.getAutoScrollViewPager());
    }

    @Test
    public void cacheLogWritesOnlyOnceEnabled() {
        // CacheLog returns −1 while disabled, even for a null message; after enable() its i and w
        // calls return a non-negative value, w taking the non-string 42.
        assertEquals(-1, CacheLog.d("AdvertiseViewTest", "off"));
        assertEquals(-1, CacheLog.e("AdvertiseViewTest", null));
        CacheLog.enable();
        assertTrue(CacheLog.i("AdvertiseViewTest", "on") >= 0);
        assertTrue(CacheLog.w("AdvertiseViewTest", 42) >= 0);
    }
}
