/*
 * Robolectric tests of the points mall: the gift list, a gift's detail page and the exchange form
 * with its province and city pickers. Tests sign in as user 1001, drive activities by view id,
 * then read back both the screen and the server through api calls to check points and gift stock
 * after an exchange. The form is checked field by field in a fixed order, each missing field with
 * its own toast, and a refused exchange must leave the page open and usable.
 */
package com.beltavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavik.android.activity.WebViewActivity;
import com.beltavik.android.activity.integral.IntegralActivity;
import com.beltavik.android.activity.integral.IntegralDetailActivity;
import com.beltavik.android.activity.integral.IntegralRecordActivity;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Gift;
import com.beltavik.android.pojo.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MallTest extends AppTest {

    /**
     * Reads the text of the TextView with this id under root; a view of another type makes the
     * cast throw.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mallShowsPointsAndGiftsTwoARow() {
        // Saving the user with 0 points means seeing 200 proves the mall fetched the points from
        // the server rather than showing the stored value.
        User stale = signIn();
        stale.integral = "0";
        SettingsManager.saveUser(stale);
        IntegralActivity mall = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        waitFor("points refreshed from the server", () -> "我的积分：200".equals(text(mall.getWindow().getDecorView(), R.id.tvIntegral)));
        ListView gifts = mall.findViewById(R.id.lvIntegral);
        // Gifts are laid out two to a row; the third row holds one gift, with its second slot
        // hidden.
        waitFor("gifts", () -> gifts.getAdapter().getCount() == 3);
        View lastRow = gifts.getAdapter().getView(2, null, gifts);
        assertEquals("甲片贴纸", text(lastRow, R.id.tvName1));
        assertTrue(!shown(lastRow.findViewById(R.id.llItem2)));
        // The second slot of the first row opens the detail page of a gift needing 150 points; the
        // right title icon opens the exchange records.
        gifts.getAdapter().getView(0, null, gifts).findViewById(R.id.llItem2).performClick();
        IntegralDetailActivity detail = started(mall, IntegralDetailActivity.class);
        assertEquals("指甲油套装", text(detail.getWindow().getDecorView(), R.id.tvName));
        assertEquals("所需积分：150", text(detail.getWindow().getDecorView(), R.id.tvIntegral));
        click(mall, R.id.ivRight);
        started(mall, IntegralRecordActivity.class);
    }

    /**
     * Signs in and opens the detail page for a Gift with only id and name set, passed as the
     * intent extra; the province picker becomes enabled once provinces load, while the city picker
     * stays disabled until a province is chosen.
     */
    private static IntegralDetailActivity detail(int giftId) throws Exception {
        signIn();
        Gift gift = new Gift();
        gift.id = giftId;
        gift.giftname = "礼品";
        IntegralDetailActivity detail = Robolectric.buildActivity(IntegralDetailActivity.class,
                new Intent().putExtra(IntegralDetailActivity.DATA_INTEGRAL, gift)).setup().get();
        waitFor("provinces loaded", () -> detail.findViewById(R.id.tvProvince).isEnabled());
        assertTrue(!detail.findViewById(R.id.tvCity).isEnabled());
        return detail;
    }

    /**
     * Clicks a picker field, then taps the row of the latest dialog's list whose item equals name;
     * the same list id serves both provinces and cities. Fails with an AssertionError if the name
     * is not offered.
     */
    private static void choose(IntegralDetailActivity detail, int field, String name) {
        click(detail, field);
        ListView names = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvProvince);
        assertTrue(readable(names));
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if (name.equals(names.getAdapter().getItem(i))) {
                names.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    /**
     * The toast is read with no wait, so it must come from checks that run inside the click.
     */
    private static void submitExpecting(IntegralDetailActivity detail, String toast) {
        click(detail, R.id.tvSubmit);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exchangeChecksTheFormInOrderThenTakesPointsAndStock() throws Exception {
        IntegralDetailActivity detail = detail(1);
        // Each submit fills one more field, which fixes the order of the checks: contact, mobile,
        // province, city, address.
        submitExpecting(detail, "请填写收货人");
        ((EditText) detail.findViewById(R.id.etContact)).setText("小蔻");
        submitExpecting(detail, "请填写联系电话");
        ((EditText) detail.findViewById(R.id.etMobile)).setText("13800001111");
        submitExpecting(detail, "请选择省份");
        choose(detail, R.id.tvProvince, "广东省");
        // The province dialog offers 34 entries.
        assertEquals(34, ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvProvince)).getCount());
        choose(detail, R.id.tvCity, "广州市");
        // Choosing another province after a city keeps the city picker enabled but empties the
        // city, so the next submit asks for a city again.
        choose(detail, R.id.tvProvince, "浙江省");
        assertTrue(detail.findViewById(R.id.tvCity).isEnabled());
        submitExpecting(detail, "请选择城市");
        choose(detail, R.id.tvCity, "温州市");
        assertEquals("温州市", text(detail.getWindow().getDecorView(), R.id.tvCity));
        submitExpecting(detail, "请填写详细地址");
        ((EditText) detail.findViewById(R.id.etAddress)).setText("中山路1号");
        click(detail, R.id.tvSubmit);
        // A valid submit finishes the page and opens the record list; the server then reports 150
        // in getIntegralRecord's msg and a Giftcount of 9 for the first listed gift.
        waitFor("exchanged", detail::isFinishing);
        IntegralRecordActivity records = started(detail, IntegralRecordActivity.class);

        assertEquals("150", api("getIntegralRecord", "weiUserId", "1001").get("msg").getAsString());
        JsonObject gift = api("listGift", "weiUserId", "1001").getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals(9, gift.get("Giftcount").getAsInt());

        // The single record joins province, city and address with spaces and shows the
        // pending-shipment status; its logistics link opens a WebViewActivity loading a
        // /page/logistics URL.
        ListView list = records.findViewById(R.id.lvIntegral);
        waitFor("record", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("浙江省 温州市 中山路1号", text(row, R.id.tvAddress));
        assertEquals("状态：待发货", text(row, R.id.tvOrderStatus));
        row.findViewById(R.id.tvLogistics).performClick();
        WebViewActivity web = started(records, WebViewActivity.class);
        assertEquals("物流信息", text(web.getWindow().getDecorView(), R.id.tvTitle));
        assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.wbDesc)).getLastLoadedUrl().contains("/page/logistics"));
    }

    /**
     * Fills every field with valid values, using 北京市 as both province and city, then submits, so
     * any refusal has to come from the server.
     */
    private static void fillAndSubmit(IntegralDetailActivity detail) {
        ((EditText) detail.findViewById(R.id.etContact)).setText("小蔻");
        ((EditText) detail.findViewById(R.id.etMobile)).setText("13800001111");
        choose(detail, R.id.tvProvince, "北京市");
        choose(detail, R.id.tvCity, "北京市");
        ((EditText) detail.findViewById(R.id.etAddress)).setText("1号");
        click(detail, R.id.tvSubmit);
    }

    @Test
    public void exchangeIsRefusedWhenStockIsOutOrPointsAreShort() throws Exception {
        // Gift 3 is out of stock and gift 4 needs more points than the user has; both refusals
        // keep the page open, and the points stay at 200.
        IntegralDetailActivity outOfStock = detail(3);
        fillAndSubmit(outOfStock);
        waitForToast("该礼品已兑换完");
        assertTrue(!outOfStock.isFinishing());

        IntegralDetailActivity tooDear = detail(4);
        fillAndSubmit(tooDear);
        waitForToast("积分不足");
        assertTrue(!tooDear.isFinishing());
        assertEquals("200", api("getIntegralRecord", "weiUserId", "1001").get("msg").getAsString());

        // With the server down the submit shows the retry toast; afterwards the loading layout
        // must be hidden and submit enabled again, so a failed request does not leave the form
        // locked.
        whileServerDown(() -> {
            click(tooDear, R.id.tvSubmit);
            waitForToast("请求数据失败，请重试");
        });
        assertTrue(!shown(tooDear.findViewById(R.id.fragment_base_loading_layout)));
        assertTrue(tooDear.findViewById(R.id.tvSubmit).isEnabled());
    }
}
