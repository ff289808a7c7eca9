/*
 * Robolectric tests of the member centre, a pager of four tabs: orders, comments, points and
 * balance. Tabs are found by the fragment tag FragmentPagerAdapter gives each page, and their
 * pull-to-refresh lists are read through Lists.adapter and refreshed through Lists.pull. Several
 * tests change server data with direct api calls, then pull the lists and check that the screen
 * follows; booking slots are read back through getTimeByManicure. Three of the tests start from
 * user 1001 with one new booking, so the order list holds two orders.
 */
package com.beltavik.android;

import static com.beltavik.android.Lists.adapter;
import static com.beltavik.android.Lists.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltavik.android.activity.appointment.StoreDetailActivity;
import com.beltavik.android.activity.appointment.TimePickActivity;
import com.beltavik.android.activity.appointment.WorksDetailActivity;
import com.beltavik.android.activity.member.CommentActivity;
import com.beltavik.android.activity.member.MemberActivity;
import com.beltavik.android.activity.member.RechargeActivity;
import com.beltavik.android.adapter.OrderAdapter;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Order;
import com.beltavik.android.pojo.User;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MemberTest extends AppTest {

    /**
     * Builds MemberActivity through its whole lifecycle.
     */
    private static MemberActivity member() {
        return Robolectric.buildActivity(MemberActivity.class).setup().get();
    }

    /**
     * FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this finds
     * the page at index in the fpMember pager; a page not yet created gives null and a
     * NullPointerException.
     */
    private static View tab(MemberActivity m, int index) {
        return m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fpMember + ":" + index).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Books product 1 with division 1 at the given slot through the API and requires result code
     * 1.
     */
    private static void book(String timeId) throws Exception {
        assertEquals(1, api("createOrder", "weiUserId", "1001", "ProductId", "1", "DivisionId", "1",
                "TimeId", timeId, "score", "", "Mobile", "13800001111", "message", "").get("code").getAsInt());
    }

    /**
     * content holds one entry per day, each with a Children array of slots; state("1", 2, 0) is
     * division 1's first slot on day index 2.
     */
    private static String state(String division, int day, int slot) throws Exception {
        JsonObject d = api("getTimeByManicure", "DivisionId", division).getAsJsonArray("content").get(day).getAsJsonObject();
        return d.getAsJsonArray("Children").get(slot).getAsJsonObject().get("State").getAsString();
    }

    /** User 1001 with a booking two days ahead at 10:00 and the seeded finished order, listed. */
    private static MemberActivity memberWithNewBooking() throws Exception {
        signIn();
        book("time_2_10");
        MemberActivity m = member();
        // Both orders must be listed before any test reads rows by index.
        waitFor("orders", () -> adapter(tab(m, 0).findViewById(R.id.lvOrder)).getCount() == 2);
        return m;
    }

    @Test
    public void ordersShowTheirDataAndOpenWorkAndShop() throws Exception {
        MemberActivity m = memberWithNewBooking();
        PullToRefreshListView lv = tab(m, 0).findViewById(R.id.lvOrder);
        OrderAdapter orders = adapter(lv);
        // Row 0 shows the product name, the completed status, the total with two decimals and the
        // unverified mark; row 1 shows the verified mark.
        View cell = orders.getView(0, null, lv);
        assertEquals("法式经典", text(cell, R.id.tvName));
        assertEquals("交易完成", text(cell, R.id.tvStatus));
        assertEquals("总价：68.00", text(cell, R.id.tvTotalPrice));
        assertTrue(text(cell, R.id.tvVerification).endsWith("(未核销)"));
        assertTrue(text(orders.getView(1, null, lv), R.id.tvVerification).endsWith("(已核销)"));
        // Tapping the name opens the work detail with product id 1 as DATA_PRODUCT; tapping the
        // shop name opens the store.
        cell.findViewById(R.id.tvName).performClick();
        assertEquals("1", started(m, WorksDetailActivity.class).getIntent().getStringExtra("DATA_PRODUCT"));
        cell.findViewById(R.id.tvShopName).performClick();
        started(m, StoreDetailActivity.class);
        ((Order) orders.getItem(0)).isVerification = null;
        assertTrue(text(orders.getView(0, null, lv), R.id.tvVerification).endsWith("(未核销)"));
    }

    @Test
    public void rescheduleMovesTheBookingAndKeepsItsRecord() throws Exception {
        MemberActivity m = memberWithNewBooking();
        PullToRefreshListView lv = tab(m, 0).findViewById(R.id.lvOrder);
        OrderAdapter orders = adapter(lv);
        View cell = orders.getView(0, null, lv);
        // Change opens TimePickActivity with this order's number as DATA_ORDER_ID; the page at
        // index 3 of the date pager is waited for before its slot grid is used.
        cell.findViewById(R.id.tvChange).performClick();
        TimePickActivity picker = started(m, TimePickActivity.class);
        assertEquals(((Order) orders.getItem(0)).orderno, picker.getIntent().getStringExtra(TimePickActivity.DATA_ORDER_ID));
        waitFor("dates", () -> picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fpDate + ":3") != null);
        GridView day3 = picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fpDate + ":3")
                .getView().findViewById(R.id.gvTime);
        // Tapping the first slot of day index 3 moves the booking: the server shows day 2's first
        // slot free again and day 3's booked, and the row's status changes.
        day3.performItemClick(null, 0, 0);
        waitForToast("修改预约时间成功");
        assertEquals("调整预约", text(orders.getView(0, null, lv), R.id.tvStatus));
        assertEquals("可预约", state("1", 2, 0));
        assertEquals("已预约", state("1", 3, 0));

        // After a change the row shows the time-record link; tapping it fills llHistory with one
        // line, numbered from 1, ending in 10:00.
        View changed = orders.getView(0, null, lv);
        assertTrue(shown(changed.findViewById(R.id.tvTimeRecord)));
        changed.findViewById(R.id.tvTimeRecord).performClick();
        waitFor("records", () -> ((LinearLayout) orders.getView(0, null, lv).findViewById(R.id.llHistory)).getChildCount() == 1);
        String record = ((TextView) ((LinearLayout) orders.getView(0, null, lv).findViewById(R.id.llHistory)).getChildAt(0)).getText().toString();
        assertTrue(record, record.startsWith("第1次调整：") && record.endsWith("10:00"));
    }

    /**
     * Opens the order-status filter and taps the option at index; the dialog reuses the lvProvince
     * list id.
     */
    private static void chooseStatus(MemberActivity m, int index) {
        tab(m, 0).findViewById(R.id.tvOrderStatus).performClick();
        ListView names = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvProvince);
        assertTrue(readable(names));
        names.performItemClick(null, index, index);
    }

    @Test
    public void commentIsCheckedStoredAndFiltered() throws Exception {
        MemberActivity m = memberWithNewBooking();
        PullToRefreshListView lv = tab(m, 0).findViewById(R.id.lvOrder);
        OrderAdapter orders = adapter(lv);
        orders.getView(1, null, lv).findViewById(R.id.tvComment).performClick();
        CommentActivity comment = started(m, CommentActivity.class);
        assertEquals("法式经典", text(comment.getWindow().getDecorView(), R.id.tvName));
        // The comment form checks content, then shop rating, then manicurist rating, each toast
        // read with no wait; with all three set the server accepts it and the page finishes.
        click(comment, R.id.tvSubmit);
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.etContent)).setText("很满意");
        click(comment, R.id.tvSubmit);
        assertEquals("请评价店铺", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.rbShop)).setRating(5);
        click(comment, R.id.tvSubmit);
        assertEquals("请评价美甲师", ShadowToast.getTextOfLatestToast());
        ((RatingBar) comment.findViewById(R.id.rbManicurist)).setRating(4);
        click(comment, R.id.tvSubmit);
        waitForToast("评价成功");
        assertTrue(comment.isFinishing());

        // Status option 3 filters to evaluated orders and shows the one just rated, with neither
        // comment nor change links; option 1 then lists one order with status 3.
        chooseStatus(m, 3);
        assertEquals("当前订单状态：已评价", text(tab(m, 0), R.id.tvOrderStatus));
        waitFor("evaluated order", () -> orders.getCount() == 1);
        View cell = orders.getView(0, null, lv);
        assertEquals("已评价", text(cell, R.id.tvStatus));
        assertTrue(!shown(cell.findViewById(R.id.tvComment)) && !shown(cell.findViewById(R.id.tvChange)));
        chooseStatus(m, 1);
        waitFor("completed order", () -> orders.getCount() == 1 && ((Order) orders.getItem(0)).status == 3);

        // Pulling the comments tab shows the new comment; the remaining completed order is then
        // rated straight through the API, so pulling the order list leaves it empty with the
        // no-data text.
        PullToRefreshListView comments = tab(m, 1).findViewById(R.id.lvComment);
        pull(comments, true);
        waitFor("comment shown", () -> adapter(comments).getCount() == 1);
        assertEquals("很满意", text(adapter(comments).getView(0, null, comments), R.id.tvDesc));
        assertEquals(1, api("evaluation", "weiUserId", "1001", "OrderNo", ((Order) orders.getItem(0)).orderno,
                "ShopNum", "5", "DivisionNum", "5", "EvaluateNote", "好").get("code").getAsInt());
        pull(lv, true);
        waitFor("no completed order left", () -> orders.getCount() == 0 && shown(tab(m, 0).findViewById(R.id.fragment_base_nodata_text)));
    }

    @Test
    public void pointsAndBalanceTabsShowTotalsRecordsAndRecharge() throws Exception {
        // Both lists start with one record, at 200 points and 100.00. Booking product 4 with 30
        // points and exchanging gift 1 add records; after pulling, points read 120 (200 − 30 −
        // 50), the newest point record is −50, and the balance reads 42.00 (100.00 − 58.00).
        signIn();
        MemberActivity m = member();
        PullToRefreshListView points = tab(m, 2).findViewById(R.id.lvRecord);
        PullToRefreshListView balance = tab(m, 3).findViewById(R.id.lvBalance);
        waitFor("points", () -> adapter(points).getCount() == 1 && adapter(balance).getCount() == 1);
        assertEquals("当前积分 200", text(tab(m, 2), R.id.tvIntegral));
        assertEquals("我的余额 ￥100.00", text(tab(m, 3), R.id.tvBalance));

        assertEquals(1, api("createOrder", "weiUserId", "1001", "ProductId", "4", "DivisionId", "6",
                "TimeId", "time_2_10", "score", "30", "Mobile", "1").get("code").getAsInt());
        assertEquals(1, api("createGiftOrder", "weiUserId", "1001", "GiftId", "1", "Contact", "小蔻", "Mobile", "1",
                "Province", "北京市", "City", "北京市", "Addr", "1号").get("code").getAsInt());
        pull(points, true);
        pull(balance, true);
        waitFor("new records", () -> adapter(points).getCount() == 3 && adapter(balance).getCount() == 2);
        assertEquals("当前积分 120", text(tab(m, 2), R.id.tvIntegral));
        assertEquals("我的余额 ￥42.00", text(tab(m, 3), R.id.tvBalance));
        assertEquals("-50", text(adapter(points).getView(0, null, points), R.id.tvNum));
        assertEquals("58.00", text(adapter(balance).getView(0, null, balance), R.id.tvNum));

        // The recharge link is checked only through the class name of the next started activity.
        tab(m, 3).findViewById(R.id.tvRechage).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyTabOfANewMemberShowsTheNoDataTip() throws Exception {
        // Creates a user through the API with empty name and password and saves a User holding
        // only weiuserid and unionid, so every tab's data comes back empty.
        JsonObject created = api("createUser", "Unionid", "union_new", "UserName", "", "PassWord", "", "wechatName", "新人");
        User user = new User();
        user.weiuserid = created.getAsJsonObject("content").get("weiUserId").getAsString();
        user.unionid = "union_new";
        SettingsManager.saveUser(user);
        MemberActivity m = member();
        for (int i = 0; i < 4; i++) {
            View page = tab(m, i);
            waitFor("no data on tab " + i, () -> shown(page.findViewById(R.id.fragment_base_nodata_text)));
        }
        assertEquals("当前积分 0", text(tab(m, 2), R.id.tvIntegral));
    }
}
