/*
 * Drives the booking screens end to end under Robolectric: manicurist and shop detail pages, the
 * works detail that gathers a shop, a manicurist and a time before opening the order form, the
 * order form's checks on points, phone and balance, and recharge through the WeChat pay entry.
 * Each test signs in, builds its activity from an intent carrying the extras that screen reads,
 * then polls with waitFor until asynchronous loads land before asserting. The helpers chain into
 * one flow: works builds the detail, pick plays a list picker and hands back its result,
 * timePicker and slots reach the date pages, order builds the form and confirm accepts its
 * dialogs. Booking tests also read server records back through api, so they check the stored
 * effect as well as the screen.
 */
package com.beltavik.android;

import static com.beltavik.android.Lists.adapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavik.android.activity.appointment.CreatOrderActivity;
import com.beltavik.android.activity.appointment.ManicuristDetailActivity;
import com.beltavik.android.activity.appointment.ManicuristListActivity;
import com.beltavik.android.activity.appointment.StoreDetailActivity;
import com.beltavik.android.activity.appointment.StoreListActivity;
import com.beltavik.android.activity.appointment.TimePickActivity;
import com.beltavik.android.activity.appointment.WorksDetailActivity;
import com.beltavik.android.activity.member.MemberActivity;
import com.beltavik.android.activity.member.RechargeActivity;
import com.beltavik.android.adapter.WorksAdapter;
import com.beltavik.android.compoment.LabTextLayer;
import com.beltavik.android.pojo.Manicurist;
import com.beltavik.android.pojo.Product;
import com.beltavik.android.pojo.Shop;
import com.beltavik.android.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends AppTest {

    /**
     * Reads the shown text of a view by id; the cast throws ClassCastException if the id names a
     * view that is not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A hand-built Manicurist in shop 1 is passed in the intent, so its name shows at once, while
     * the three labels and three works arrive later, sorted by price with the 198 work first.
     * Switching to newest puts 新年红运 first, tapping a work opens its detail with that product id,
     * and tapping the address opens the shop detail with shopid "1", a String there although the
     * Manicurist holds shopid as an int.
     */
    @Test
    public void manicuristDetailShowsLabelsAndSortedWorks() {
        signIn();
        Manicurist m = new Manicurist();
        m.divisionid = "1";
        m.divisionname = "丽丽";
        m.shopid = 1;
        m.shopname = "彩蔻朝阳大悦城店";
        ManicuristDetailActivity detail = Robolectric.buildActivity(ManicuristDetailActivity.class,
                new Intent().putExtra(ManicuristDetailActivity.DATA_MANICUIST, m)).setup().get();
        assertEquals("丽丽", text(detail, R.id.tvName));
        LabTextLayer labs = detail.findViewById(R.id.ltlManicurist);
        // Labels load asynchronously, so the count is polled together with visibility instead of
        // being checked once.
        waitFor("labels", () -> labs.getChildCount() == 3 && shown(labs));
        PullToRefreshListView lv = detail.findViewById(R.id.lvManicurist);
        WorksAdapter works = adapter(lv);
        waitFor("works by price", () -> works.getCount() == 3 && ((Product) works.getItem(0)).totalprice == 198);
        // Only pull-from-start is enabled here, so the list can be refreshed but not pulled from
        // its end.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, lv.getMode());
        click(detail, R.id.siNews);
        waitFor("newest first", () -> works.getCount() == 3 && "新年红运".equals(((Product) works.getItem(0)).productname));
        ListView rows = lv.getRefreshableView();
        // Rows exist only after the list has been laid out with a height, so the tap waits for at
        // least two children.
        waitFor("works on screen", () -> rows.getHeight() > 0 && rows.getChildCount() > 1);
        // Child 1, not child 0, carries adapter item 0, as the following assertion on item 0's
        // productid shows; rlItem1 is the first cell inside that row.
        rows.getChildAt(1).findViewById(R.id.rlItem1).performClick();
        assertEquals(((Product) works.getItem(0)).productid, started(detail, WorksDetailActivity.class).getIntent().getStringExtra("DATA_PRODUCT"));
        click(detail, R.id.tvAddress);
        assertEquals("1", ((Shop) started(detail, StoreDetailActivity.class).getIntent()
                .getSerializableExtra(StoreDetailActivity.DATA_STORE)).shopid);
    }

    /**
     * The intent carries only shopid and name; the phone number appears only after the screen
     * refreshes the shop from the server, which the first wait detects. Six works then load with
     * the 398 one on top.
     */
    @Test
    public void storeDetailRefreshesShopFoldsIntroductionAndDials() {
        signIn();
        Shop shop = new Shop();
        shop.shopid = "1";
        shop.shopname = "彩蔻朝阳大悦城店";
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent().putExtra(StoreDetailActivity.DATA_STORE, shop)).setup().get();
        WorksAdapter works = adapter(detail.findViewById(R.id.lvStore));
        waitFor("shop refreshed", () -> "010-65550001".equals(text(detail, R.id.tvPhone)));
        waitFor("works by price", () -> works.getCount() == 6 && ((Product) works.getItem(0)).totalprice == 398);
        ListView intro = detail.findViewById(R.id.lvIntroduct);
        // The introduction adapter holds one row beyond its two entries, hence the minus one; the
        // list starts folded and each tap on llIntroduct flips it.
        assertEquals(2, intro.getAdapter().getCount() - 1);
        assertTrue(!shown(intro));
        click(detail, R.id.llIntroduct);
        assertTrue(shown(intro));
        click(detail, R.id.llIntroduct);
        assertTrue(!shown(intro));
        click(detail, R.id.tvPhone);
        // Tapping the phone starts an ACTION_DIAL intent carrying the shown number as a tel: URI,
        // so nothing is called without the user.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-65550001", dial.getDataString());
    }

    /**
     * Builds a works detail for a product, where an empty shop or manicurist id leaves that row to
     * be picked, and returns once the info scroll view shows, which marks the product as loaded.
     */
    private static WorksDetailActivity works(String product, String shop, String manicurist) {
        signIn();
        Intent intent = new Intent().putExtra(WorksDetailActivity.DATA_PRODUCT, product)
                .putExtra(WorksDetailActivity.DATA_SHOP, shop).putExtra(WorksDetailActivity.DATA_MANICURIST, manicurist);
        WorksDetailActivity detail = Robolectric.buildActivity(WorksDetailActivity.class, intent).setup().get();
        waitFor("work", () -> shown(detail.findViewById(R.id.svInfo)));
        return detail;
    }

    /** Opens the picker the row starts and hands its answer back, as the system does. */
    private static void pick(WorksDetailActivity detail, int row, Class<? extends android.app.Activity> picker, int resultCode) {
        // resultCode chooses both list and tap: 20 means the store list, whose row is chosen by an
        // item click on position 0; any other code means the manicurist list, whose row reacts to
        // its inner llItem1 cell, so that cell is built through getView and clicked directly. The
        // picker is built from the very intent the detail started, so it sees the same extras.
        click(detail, row);
        Intent request = shadowOf(detail).getNextStartedActivity();
        assertEquals(picker.getName(), request.getComponent().getClassName());
        android.app.Activity list = Robolectric.buildActivity(picker, request).setup().get();
        waitFor("choices", () -> ((ListView) list.findViewById(resultCode == 20 ? R.id.lvStore : R.id.lvManicurist)).getAdapter().getCount() > 0);
        if (resultCode == 20) {
            ((ListView) list.findViewById(R.id.lvStore)).performItemClick(null, 0, 0);
        } else {
            ListView lv = list.findViewById(R.id.lvManicurist);
            lv.getAdapter().getView(0, null, lv).findViewById(R.id.llItem1).performClick();
        }
        // Both checks run before the result is handed back, so a picker that ends with the wrong
        // code fails here rather than in the detail's later assertions.
        assertTrue(list.isFinishing());
        assertEquals(resultCode, shadowOf(list).getResultCode());
        shadowOf(detail).receiveResult(request, resultCode, shadowOf(list).getResultIntent());
    }

    /**
     * Waits for the date page at position 3 to exist; the tag follows FragmentPagerAdapter's
     * android:switcher:<pager id>:<position> form, which slots also uses to reach a page by its
     * day index.
     */
    private static TimePickActivity timePicker(android.app.Activity from) {
        TimePickActivity picker = started(from, TimePickActivity.class);
        waitFor("dates", () -> picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fpDate + ":3") != null);
        return picker;
    }

    private static GridView slots(TimePickActivity picker, int day) {
        // getView on a page that has not been created yields null, so callers pass day positions
        // the pager has already built.
        Fragment page = picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fpDate + ":" + day);
        return page.getView().findViewById(R.id.gvTime);
    }

    /**
     * The checks run in a fixed order: with no shop, both Appoint and the manicurist row refuse
     * with 请选择店铺; after a shop, Appoint asks for a manicurist; after a manicurist, for a time. In
     * day 1's grid, cell 4 is already booked and only toasts, while cell 5 closes the picker and
     * yields TimeId time_1_15. The order intent then carries shop, manicurist, time and the price
     * 68 shown as ￥68.
     */
    @Test
    public void worksDetailAsksForShopManicuristAndTimeInTurnThenOpensTheOrder() {
        WorksDetailActivity detail = works("1", "", "");
        assertEquals("法式经典", text(detail, R.id.tvName));
        assertEquals("￥68", text(detail, R.id.tvPrice));
        click(detail, R.id.btnAppoint);
        assertEquals("请选择店铺", ShadowToast.getTextOfLatestToast());
        click(detail, R.id.vManicurist);
        assertEquals("请选择店铺", ShadowToast.getTextOfLatestToast());

        pick(detail, R.id.vStore, StoreListActivity.class, 20);
        // A row whose choice has been made is marked selected.
        assertTrue(detail.findViewById(R.id.vStore).isSelected());
        click(detail, R.id.btnAppoint);
        assertEquals("请选择美甲师", ShadowToast.getTextOfLatestToast());

        pick(detail, R.id.vManicurist, ManicuristListActivity.class, 21);
        click(detail, R.id.btnAppoint);
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());

        click(detail, R.id.vTime);
        TimePickActivity picker = timePicker(detail);
        assertTrue(text(picker, R.id.tvDate2).endsWith("日"));
        GridView tomorrow = slots(picker, 1);
        tomorrow.performItemClick(null, 4, 4);
        assertEquals("该时间已被预约", ShadowToast.getTextOfLatestToast());
        tomorrow.performItemClick(null, 5, 5);
        assertTrue(picker.isFinishing());
        // The picker's answer reaches the detail through the main looper, so it is idled before
        // the time row is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(detail.findViewById(R.id.vTime).isSelected());

        click(detail, R.id.btnAppoint);
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(CreatOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("彩蔻朝阳大悦城店", order.getStringExtra("ShopName"));
        assertEquals("丽丽", order.getStringExtra("ManicuristName"));
        assertEquals("1", order.getStringExtra("ManicuristId"));
        assertEquals("time_1_15", order.getStringExtra("TimeId"));
        assertEquals(68f, order.getFloatExtra("ProductPrice", 0), 0);
    }

    /**
     * Shop 3 alone hides only the store row and fills in that shop's address; shop 1 with
     * manicurist 1 hides both rows, and the time picker then receives the preset manicurist id.
     */
    @Test
    public void worksDetailOpenedWithAShopOrManicuristHidesThosePickers() {
        WorksDetailActivity fromShop = works("1", "3", "");
        assertTrue(!shown(fromShop.findViewById(R.id.vStore)));
        assertTrue(shown(fromShop.findViewById(R.id.vManicurist)));
        assertEquals("海淀区中关村大街1号", text(fromShop, R.id.tvAddress));

        WorksDetailActivity fromManicurist = works("1", "1", "1");
        assertTrue(!shown(fromManicurist.findViewById(R.id.vStore)));
        assertTrue(!shown(fromManicurist.findViewById(R.id.vManicurist)));
        click(fromManicurist, R.id.vTime);
        assertEquals("1", timePicker(fromManicurist).getIntent().getStringExtra(TimePickActivity.DATA_MANICURIS_ID));
    }

    /**
     * Builds the order form from the extras the works detail sends, with the price as a float and
     * MaxIntegral, the most points this order may use, as a String. It waits for the form and
     * checks the 100.00 balance that every caller's totals start from.
     */
    private static CreatOrderActivity order(String product, String manicurist, float price, String max, String timeId) {
        signIn();
        Intent intent = new Intent().putExtra("ShopName", "彩蔻朝阳大悦城店").putExtra("ManicuristName", "小美")
                .putExtra("ManicuristId", manicurist).putExtra("ProductId", product).putExtra("ProductName", "作品")
                .putExtra("ProductPrice", price).putExtra("MaxIntegral", max).putExtra("DateName", "明天")
                .putExtra("TimeId", timeId);
        CreatOrderActivity activity = Robolectric.buildActivity(CreatOrderActivity.class, intent).setup().get();
        waitFor("balance", () -> shown(activity.findViewById(R.id.svOrder)));
        assertEquals("我的余额：￥100.00", text(activity, R.id.tvRemineAccount));
        return activity;
    }

    /**
     * Accepts the latest dialog, then idles the main looper so work posted by the click runs
     * before the caller asserts.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Worked numbers: price 88 less 20 points gives 68.00, and paying that from the 100.00 balance
     * leaves 32.00, the msg of the consumption record. The points record reads 180, and manicurist
     * 6's day 2, slot 1 turns to 已预约, showing that time_2_11 was stored.
     */
    @Test
    public void orderTakesPointsAndBalanceAndBooksTheSlot() throws Exception {
        CreatOrderActivity activity = order("4", "6", 88f, "100", "time_2_11");
        ((EditText) activity.findViewById(R.id.etIntegral)).setText("20");
        assertEquals("合计：￥68.00", text(activity, R.id.tvTotalAccount));
        ((EditText) activity.findViewById(R.id.etMobile)).setText("13800001111");
        click(activity, R.id.btnConfirm);
        confirm();
        waitForToast("创建订单成功");
        // Success opens the member screen and closes the form.
        started(activity, MemberActivity.class);
        assertTrue(activity.isFinishing());

        assertEquals("32.00", api("getConsumptionRecord", "weiUserId", "1001").get("msg").getAsString());
        assertEquals("180", api("getIntegralRecord", "weiUserId", "1001").get("msg").getAsString());
        JsonObject day = api("getTimeByManicure", "DivisionId", "6").getAsJsonArray("content").get(2).getAsJsonObject();
        assertEquals("已预约", day.getAsJsonArray("Children").get(1).getAsJsonObject().get("State").getAsString());
    }

    /**
     * Points above the user's stock toast 您的积分不够, also for 99999999999, which does not fit in an
     * int, and confirm repeats that refusal. 95 is within the cap of 100 but above the 88 price,
     * so it toasts that the points exceed the total, and the total stays 88.00. With points
     * cleared, the missing phone is the next refusal.
     */
    @Test
    public void orderFormRefusesPointsMissingPhoneAndShortBalance() {
        CreatOrderActivity activity = order("4", "6", 88f, "100", "time_2_12");
        assertEquals("店铺：彩蔻朝阳大悦城店", text(activity, R.id.tvShop));
        assertEquals("预约时间：明天", text(activity, R.id.tvTime));
        assertEquals("(最高可用100积分)", text(activity, R.id.tbMaxIntegral));
        EditText points = activity.findViewById(R.id.etIntegral);
        points.setText("300");
        assertEquals("您的积分不够", ShadowToast.getTextOfLatestToast());
        points.setText("99999999999");
        assertEquals("您的积分不够", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.btnConfirm);
        assertEquals("您的积分不够", ShadowToast.getTextOfLatestToast());
        points.setText("95");
        assertEquals("您使用的积分已超过总额", ShadowToast.getTextOfLatestToast());
        assertEquals("合计：￥88.00", text(activity, R.id.tvTotalAccount));
        click(activity, R.id.btnConfirm);
        assertEquals("您使用的积分已超过总额", ShadowToast.getTextOfLatestToast());
        points.setText("");
        click(activity, R.id.btnConfirm);
        assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());

        // A cap of 50 refuses 60 points. With no points, 288.50 against the 100.00 balance fails
        // on confirm with 用户余额不足请充值; accepting that dialog opens recharge prefilled with the
        // shortfall, 288.50 - 100.00 = 188.50.
        CreatOrderActivity capped = order("3", "3", 288.5f, "50", "time_2_12");
        ((EditText) capped.findViewById(R.id.etIntegral)).setText("60");
        assertEquals("使用的积分已经超过最高可用积分", ShadowToast.getTextOfLatestToast());
        ((EditText) capped.findViewById(R.id.etIntegral)).setText("");
        ((EditText) capped.findViewById(R.id.etMobile)).setText("13800001111");
        click(capped, R.id.btnConfirm);
        confirm();
        assertEquals("用户余额不足请充值", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        RechargeActivity recharge = started(capped, RechargeActivity.class);
        assertEquals("188.50", text(recharge, R.id.etMoney));
    }

    /**
     * With the server down, each picker must toast the failure and hide its loading layout.
     */
    @Test
    public void pickersHideTheLoaderWhenTheServerIsDown() throws Exception {
        signIn();
        whileServerDown(() -> {
            TimePickActivity time = Robolectric.buildActivity(TimePickActivity.class,
                    new Intent().putExtra(TimePickActivity.DATA_MANICURIS_ID, "1")).setup().get();
            waitForToast("请求数据失败，请重试");
            assertTrue(!shown(time.findViewById(R.id.fragment_base_loading_layout)));
            // Clears the recorded toasts so the second wait cannot match the toast the time picker
            // already showed.
            ShadowToast.reset();
            ManicuristListActivity manicurists = Robolectric.buildActivity(ManicuristListActivity.class, new Intent()
                    .putExtra(ManicuristListActivity.DATA_PRODUCT_ID, "1").putExtra(ManicuristListActivity.DATA_SHOP_ID, "1")).setup().get();
            waitForToast("请求数据失败，请重试");
            assertTrue(!shown(manicurists.findViewById(R.id.fragment_base_loading_layout)));
        });
    }

    /**
     * The server refuses time_1_14 with the same 该时间已被预约 text the picker shows for a booked cell,
     * and the form stays open for another choice.
     */
    @Test
    public void serverRefusesABookedSlot() {
        CreatOrderActivity activity = order("1", "1", 68f, "0", "time_1_14");
        ((EditText) activity.findViewById(R.id.etMobile)).setText("13800001111");
        click(activity, R.id.btnConfirm);
        confirm();
        waitForToast("该时间已被预约");
        assertTrue(!activity.isFinishing());
    }

    /**
     * An empty amount is refused locally. With 50, a prepay request goes out and the pay entry
     * starts only after it answers, hence the wait; peekNextStartedActivity leaves the intent
     * queued for the next step. The pay entry finishes at once with an unpaid toast, and the
     * balance record stays at 100.00.
     */
    @Test
    public void rechargeSendsAPrepayOrderToWeChatWhichAnswersUnpaid() throws Exception {
        signIn();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        click(recharge, R.id.btnConfirm);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((EditText) recharge.findViewById(R.id.etMoney)).setText("50");
        click(recharge, R.id.btnConfirm);
        waitFor("pay request", () -> shadowOf(recharge).peekNextStartedActivity() != null);
        WXPayEntryActivity pay = started(recharge, WXPayEntryActivity.class);
        assertTrue(pay.isFinishing());
        assertEquals("支付未完成，余额未变", ShadowToast.getTextOfLatestToast());
        assertEquals("100.00", api("getConsumptionRecord", "weiUserId", "1001").get("msg").getAsString());
    }
}
