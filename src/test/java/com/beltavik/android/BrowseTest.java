/*
 * Exercises the browsing side of the app under Robolectric: the home screen's ads and entries, the
 * three appointment tabs for works, manicurists and shops with their paging, sorting, filtering
 * and search box, how a city change reloads shops, and the standalone search screen. Each test
 * signs in, builds an activity, and polls with waitFor until server answers fill the adapters
 * before asserting. Tabs are reached through AppointActivity's pager fragments, found by their
 * pager tag, and lists are driven with pull and tap. Sort controls flip direction on each click,
 * which the tests check by reading the first row after every flip.
 */
package com.beltavik.android;

import static com.beltavik.android.Lists.adapter;
import static com.beltavik.android.Lists.pull;
import static com.beltavik.android.Lists.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltavik.android.activity.MainActivity;
import com.beltavik.android.activity.WebViewActivity;
import com.beltavik.android.activity.appointment.AppointActivity;
import com.beltavik.android.activity.appointment.ManicuristDetailActivity;
import com.beltavik.android.activity.appointment.SearchActivity;
import com.beltavik.android.activity.appointment.SelectCityActivity;
import com.beltavik.android.activity.appointment.StoreDetailActivity;
import com.beltavik.android.activity.appointment.WorksDetailActivity;
import com.beltavik.android.activity.integral.IntegralActivity;
import com.beltavik.android.activity.member.MemberActivity;
import com.beltavik.android.adapter.ManicuristAdapter;
import com.beltavik.android.adapter.StoreAdapter;
import com.beltavik.android.adapter.WorksAdapter;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Manicurist;
import com.beltavik.android.pojo.Product;
import com.beltavik.android.pojo.Shop;
import com.beltavik.android.pojo.User;
import com.calnenix.android.advertiseview.AdvertiseView;
import com.calnenix.android.advertiseview.IndecatorView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

public class BrowseTest extends AppTest {

    /**
     * The indicator shows three ads once they load, and clicking the page on screen opens the web
     * view on that ad's page. With the manicurist radio checked, the search icon sends the keyword
     * with AppointType 1. The works, manicurist and store entries open the appointment screen at
     * tabs 0, 1 and 2 in that order, and the area label opens city selection.
     */
    @Test
    public void homeShowsAdsAreaAndOpensEveryEntry() {
        signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdvertiseView ads = home.findViewById(R.id.advertiseView);
        IndecatorView dots = ads.findViewById(R.id.view_advertise_indecatorView);
        waitFor("ads", () -> dots.getCount() == 3);
        assertTrue(!shown(ads.findViewById(R.id.view_advertise_loadingController)));
        assertEquals("新店开业八折", ((TextView) ads.findViewById(R.id.view_advertise_descriptionTV)).getText().toString());
        currentPage(ads).performClick();
        WebViewActivity web = started(home, WebViewActivity.class);
        assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.wbDesc)).getLastLoadedUrl().endsWith("/page/ad1"));

        ((android.widget.RadioButton) home.findViewById(R.id.rbManicurist)).setChecked(true);
        ((EditText) home.findViewById(R.id.etSearch)).setText("丽");
        click(home, R.id.ivSearch);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("丽", search.getStringExtra("SearchKeyWord"));
        assertEquals(1, search.getIntExtra("AppointType", -1));

        int[] entries = {R.id.tvWorks, R.id.tvManicurist, R.id.tvStore};
        for (int i = 0; i < 3; i++) {
            click(home, entries[i]);
            Intent appoint = shadowOf(home).getNextStartedActivity();
            assertEquals(AppointActivity.class.getName(), appoint.getComponent().getClassName());
            assertEquals(i, appoint.getIntExtra(AppointActivity.APPOINT_INDEX, -1));
        }
        click(home, R.id.tvMember);
        assertEquals(MemberActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.tvMall);
        assertEquals(IntegralActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        TextView area = home.findViewById(R.id.tvRight);
        assertEquals("朝阳区", area.getText().toString());
        area.performClick();
        assertEquals(SelectCityActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * ViewPager keeps neighbouring pages laid out side by side and scrolls to the current one, so
     * the child whose left edge equals the pager's scrollX is the page on screen; if none matches,
     * the test fails.
     */
    static View currentPage(AdvertiseView ads) {
        android.support.v4.view.ViewPager pager = ads.getAutoScrollViewPager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Finds a tab's fragment by FragmentPagerAdapter's android:switcher:<pager id>:<position> tag;
     * if that fragment has not been created, getView fails with a NullPointerException.
     */
    private static View page(AppointActivity activity, int index) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fpAppoint + ":" + index);
        return f.getView();
    }

    /**
     * Returns the controller rather than the activity so a test can pause and resume the screen
     * around another activity.
     */
    private static ActivityController<AppointActivity> appointScreen(int index) {
        signIn();
        Intent intent = new Intent().putExtra(AppointActivity.APPOINT_INDEX, index);
        return Robolectric.buildActivity(AppointActivity.class, intent).setup();
    }

    private static AppointActivity appoint(int index) {
        return appointScreen(index).get();
    }

    private static PullToRefreshListView list(AppointActivity activity, int page, int id) {
        return page(activity, page).findViewById(id);
    }

    private static int price(WorksAdapter works, int row) {
        return ((Product) works.getItem(row)).totalprice;
    }

    /**
     * The first page holds 10 works with both pull directions enabled. A failed load-more must
     * toast and stop the spinner; the retry appends a single work and leaves only pull-from-start,
     * and a pull from the start reloads back to 10. siPrice then flips between most expensive
     * first (398) and cheapest first (68).
     */
    @Test
    public void worksPageInTwentiesAndSortByPrice() throws Exception {
        AppointActivity activity = appoint(0);
        PullToRefreshListView lv = list(activity, 0, R.id.lvWorks);
        WorksAdapter works = adapter(lv);
        waitFor("first page", () -> works.getCount() == 10);
        assertEquals(PullToRefreshBase.Mode.BOTH, lv.getMode());
        whileServerDown(() -> {
            pull(lv, false);
            waitForToast("请求数据失败，请重试");
        });
        // Checked after the server is back, yet it reflects the failed pull: the spinner must
        // already have stopped.
        assertTrue(!lv.isRefreshing());
        pull(lv, false);
        waitFor("second page appended", () -> works.getCount() == 11);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, lv.getMode());
        pull(lv, true);
        waitFor("restarted", () -> works.getCount() == 10);

        page(activity, 0).findViewById(R.id.siPrice).performClick();
        waitFor("most expensive first", () -> works.getCount() == 10 && price(works, 0) == 398);
        page(activity, 0).findViewById(R.id.siPrice).performClick();
        waitFor("cheapest first", () -> works.getCount() == 10 && price(works, 0) == 68);
    }

    /**
     * The tab's tvStyle opens a popup whose own tvStyle and tvPrice entries choose what fills the
     * shared sliding menu lvStyle: five styles or four price ranges. Style row 1 leaves 3 works,
     * and price row 1 then narrows them to 2, all under 100, so both filters apply together.
     */
    @Test
    public void worksFilterByStyleAndPriceFromTheSlidingMenu() {
        AppointActivity activity = appoint(0);
        WorksAdapter works = adapter(list(activity, 0, R.id.lvWorks));
        waitFor("first page", () -> works.getCount() == 10);
        ListView menu = activity.findViewById(R.id.lvStyle);

        page(activity, 0).findViewById(R.id.tvStyle).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tvStyle).performClick();
        // Choosing an entry closes the popup.
        assertTrue(!pop.isShowing());
        waitFor("styles", () -> menu.getAdapter().getCount() == 5);
        menu.performItemClick(null, 1, 1);
        waitFor("法式 works", () -> works.getCount() == 3);

        page(activity, 0).findViewById(R.id.tvStyle).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvPrice).performClick();
        waitFor("price ranges", () -> menu.getAdapter().getCount() == 4);
        menu.performItemClick(null, 1, 1);
        waitFor("法式 under 100", () -> works.getCount() == 2);
        for (int i = 0; i < works.getCount(); i++) {
            assertTrue(price(works, i) < 100);
        }
    }

    /**
     * Opening price ranges, then styles, then price again leaves the style request pending while
     * the price list is shown. Its answer, marked by the loading view hiding, must not replace the
     * four ranges; it is still kept, since reopening styles shows five rows at once without
     * another wait.
     */
    @Test
    public void aLateStyleAnswerStaysOutOfTheOpenPriceMenu() {
        AppointActivity activity = appoint(0);
        ListView menu = activity.findViewById(R.id.lvStyle);
        activity.showSlidMenu(1);
        waitFor("price ranges", () -> menu.getAdapter().getCount() == 4);
        activity.showSlidMenu(0);
        activity.showSlidMenu(1);
        waitFor("style answer", () -> !shown(activity.findViewById(R.id.rlLoading)));
        assertEquals(4, menu.getAdapter().getCount());
        activity.showSlidMenu(0);
        assertEquals(5, menu.getAdapter().getCount());
    }

    /**
     * Shops and a search load first under the signed-in id; the saved user then gets weiuserid
     * 9999, so later requests carry that id. Each pull from the start must still hide the loading
     * layout and stop refreshing when that answer comes back refused.
     */
    @Test
    public void refusedAnswersEndThePullToRefresh() throws Exception {
        AppointActivity activity = appoint(2);
        PullToRefreshListView shops = list(activity, 2, R.id.lvStore);
        waitFor("shops", () -> adapter(shops).getCount() == 2);
        SearchActivity search = search("", 0);
        PullToRefreshListView found = search.findViewById(R.id.lvWorks);
        waitFor("works", () -> adapter(found).getCount() == 10);
        User stranger = SettingsManager.getUser();
        stranger.weiuserid = "9999";
        SettingsManager.saveUser(stranger);

        pull(shops, true);
        waitFor("shops refused", () -> !shown(page(activity, 2).findViewById(R.id.fragment_base_loading_layout)));
        assertTrue(!shops.isRefreshing());
        pull(found, true);
        waitFor("search refused", () -> !shown(search.findViewById(R.id.fragment_base_loading_layout)));
        assertTrue(!found.isRefreshing());
    }

    /**
     * Typing shows the clear icon, and searching narrows works to the one whose name starts with
     * 法式. Each tab keeps its own keyword: switching to manicurists empties the box, and paging
     * back to works restores 法式. Clearing empties the box and reloads all 10 works.
     */
    @Test
    public void searchBoxFiltersTheCurrentListAndClears() {
        AppointActivity activity = appoint(0);
        WorksAdapter works = adapter(list(activity, 0, R.id.lvWorks));
        waitFor("first page", () -> works.getCount() == 10);
        EditText box = activity.findViewById(R.id.etSearch);
        box.setText("法式");
        assertTrue(shown(activity.findViewById(R.id.ivClear)));
        click(activity, R.id.ivSearch);
        waitFor("two works", () -> works.getCount() == 1 && ((Product) works.getItem(0)).productname.startsWith("法式"));
        click(activity, R.id.tvManicurist);
        assertTrue(activity.findViewById(R.id.tvManicurist).isSelected());
        assertEquals("", box.getText().toString());
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.fpAppoint)).setCurrentItem(0, false);
        assertTrue(activity.findViewById(R.id.tvWorks).isSelected());
        assertEquals("法式", box.getText().toString());
        click(activity, R.id.ivClear);
        assertEquals("", box.getText().toString());
        waitFor("all works", () -> works.getCount() == 10);
    }

    /**
     * The default order is by average price, highest first, checked over each adjacent pair of the
     * four rows; siLevel then puts the 5-star manicurist first, and a second click the 3-star one.
     */
    @Test
    public void manicuristsSortByAveragePriceAndLevel() {
        AppointActivity activity = appoint(1);
        assertTrue(activity.findViewById(R.id.tvManicurist).isSelected());
        ManicuristAdapter adapter = adapter(list(activity, 1, R.id.lvManicurist));
        waitFor("manicurists", () -> adapter.getCount() == 4);
        for (int i = 1; i < 4; i++) {
            assertTrue(((Manicurist) adapter.getItem(i - 1)).avg >= ((Manicurist) adapter.getItem(i)).avg);
        }
        page(activity, 1).findViewById(R.id.siLevel).performClick();
        waitFor("best first", () -> adapter.getCount() == 4 && ((Manicurist) adapter.getItem(0)).star == 5f);
        page(activity, 1).findViewById(R.id.siLevel).performClick();
        waitFor("lowest first", () -> adapter.getCount() == 4 && ((Manicurist) adapter.getItem(0)).star == 3f);
    }

    /**
     * Shops load best first (4.5), and one siLevel click reverses that to 4. The appointment
     * screen is paused while city selection runs in front of it; choosing group 1, child 0
     * finishes that screen, and resuming reloads the shops for the new area, leaving only 彩蔻陆家嘴店
     * and the label 浦东新区.
     */
    @Test
    public void shopsSortByLevelAndAreaChangeReloads() {
        ActivityController<AppointActivity> screen = appointScreen(2);
        AppointActivity activity = screen.get();
        StoreAdapter adapter = adapter(list(activity, 2, R.id.lvStore));
        waitFor("shops", () -> adapter.getCount() == 2 && ((Shop) adapter.getItem(0)).star == 4.5f);
        page(activity, 2).findViewById(R.id.siLevel).performClick();
        waitFor("lowest first", () -> adapter.getCount() == 2 && ((Shop) adapter.getItem(0)).star == 4f);

        screen.pause();
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        waitFor("areas", () -> ((ExpandableListView) city.findViewById(R.id.lvCity)).getExpandableListAdapter().getGroupCount() == 2);
        child(city, 1, 0).performClick();
        waitFor("area changed", city::isFinishing);
        screen.resume();
        waitFor("浦东 shop", () -> adapter.getCount() == 1 && "彩蔻陆家嘴店".equals(((Shop) adapter.getItem(0)).shopname));
        assertEquals("浦东新区", ((TextView) activity.findViewById(R.id.tvRight)).getText().toString());
    }

    /**
     * Tapping a manicurist row passes that Manicurist, serialized, to its detail, and tapping shop
     * row 1 passes the shop with id 2. Works cells are built with getView and no parent, and their
     * first cell rlItem1 opens the works detail with item 0's product id.
     */
    @Test
    public void tappingARowOpensItsDetail() {
        AppointActivity activity = appoint(1);
        PullToRefreshListView manicurists = list(activity, 1, R.id.lvManicurist);
        waitFor("manicurists", () -> adapter(manicurists).getCount() == 4);
        tap(manicurists, 0);
        Manicurist m = (Manicurist) started(activity, ManicuristDetailActivity.class).getIntent()
                .getSerializableExtra(ManicuristDetailActivity.DATA_MANICUIST);
        assertEquals(((Manicurist) adapter(manicurists).getItem(0)).divisionid, m.divisionid);

        PullToRefreshListView shops = list(activity, 2, R.id.lvStore);
        waitFor("shops", () -> adapter(shops).getCount() == 2);
        tap(shops, 1);
        assertEquals("2", ((Shop) started(activity, StoreDetailActivity.class).getIntent()
                .getSerializableExtra(StoreDetailActivity.DATA_STORE)).shopid);

        WorksAdapter works = adapter(list(activity, 0, R.id.lvWorks));
        waitFor("works", () -> works.getCount() == 10);
        View cell = works.getView(0, null, null);
        cell.findViewById(R.id.rlItem1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorksDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((Product) works.getItem(0)).productid, detail.getStringExtra("DATA_PRODUCT"));
    }

    /**
     * Builds the standalone search screen; types 0, 1 and 2 select works, manicurists and shops,
     * all shown in the list lvWorks.
     */
    private static SearchActivity search(String keyword, int type) {
        signIn();
        Intent intent = new Intent().putExtra("SearchKeyWord", keyword).putExtra("AppointType", type);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * An empty keyword lists works with the same paging as the tab: 10, then 11 with only
     * pull-from-start, then 10 again after a restart. 丽 finds one manicurist and 三里屯 one shop,
     * while an unmatched keyword shows the no-data tip over an empty adapter.
     */
    @Test
    public void searchShowsEachKindPagedAndTheNoDataTip() throws Exception {
        SearchActivity works = search("", 0);
        PullToRefreshListView lv = works.findViewById(R.id.lvWorks);
        waitFor("works", () -> adapter(lv).getCount() == 10);
        pull(lv, false);
        waitFor("second page", () -> adapter(lv).getCount() == 11);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, lv.getMode());
        pull(lv, true);
        waitFor("first page alone", () -> adapter(lv).getCount() == 10);

        SearchActivity manicurists = search("丽", 1);
        PullToRefreshListView ml = manicurists.findViewById(R.id.lvWorks);
        waitFor("丽丽", () -> adapter(ml).getCount() == 1);
        assertEquals("丽丽", ((Manicurist) adapter(ml).getItem(0)).divisionname);

        SearchActivity shops = search("三里屯", 2);
        PullToRefreshListView sl = shops.findViewById(R.id.lvWorks);
        waitFor("shop", () -> adapter(sl).getCount() == 1);

        SearchActivity none = search("不存在的作品", 0);
        waitFor("no data tip", () -> shown(none.findViewById(R.id.fragment_base_nodata_text)));
        assertEquals(0, adapter(none.findViewById(R.id.lvWorks)).getCount());
    }
}
