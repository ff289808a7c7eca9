/*
 * Robolectric tests of login against the app's server: password login, the form's input checks,
 * skipping the form for a stored user, WeChat login, and the area choice that follows when a user
 * has no area. Each test builds LoginActivity or SelectCityActivity, drives views by id, then
 * checks the next started activity, the latest toast and the user held by SettingsManager. The
 * expected ids come from the server's data: test is weiuserid 1001 with an area, newbie is 1002
 * without one, and the WeChat device user is 1003.
 */
package com.beltavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ExpandableListView;

import com.beltavik.android.activity.MainActivity;
import com.beltavik.android.activity.appointment.SelectCityActivity;
import com.beltavik.android.activity.login.LoginActivity;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.User;
import com.beltavik.android.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Builds a fresh LoginActivity through its whole lifecycle, types both fields and clicks
     * login; a server answer arrives later, so callers wait for finishing or a toast before
     * checking state.
     */
    private static LoginActivity login(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(name);
        ((EditText) login.findViewById(R.id.etPassWord)).setText(password);
        click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void passwordLoginStoresUserAndOpensHome() {
        LoginActivity login = login("test", "123456");
        // The login result is not ready when the click returns, so the stored user is read only
        // after the activity finishes.
        waitFor("login", login::isFinishing);
        started(login, MainActivity.class);
        User user = SettingsManager.getUser();
        assertEquals("1001", user.weiuserid);
        assertEquals("朝阳区", user.area);
    }

    @Test
    public void formRefusesEmptyFieldsAndWrongPassword() {
        // These toasts are read with no wait, so the empty checks run inside the click itself; a
        // password of a single space counts as empty.
        login("", "123456");
        assertEquals("请输入你的账号", ShadowToast.getTextOfLatestToast());
        login("test", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A wrong password goes to the server, so this case waits for its toast, stores no user
        // and keeps the form open.
        LoginActivity login = login("test", "654321");
        waitForToast("用户名或密码错误");
        assertNull(SettingsManager.getUser());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void storedUserSkipsTheForm() {
        // With a user already saved, building the activity alone makes it finish and open
        // MainActivity, with no click.
        signIn();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        started(login, MainActivity.class);
    }

    @Test
    public void weChatLoginCreatesTheUserOnceThenFindsIt() {
        // Two rounds: the first creates the WeChat user and the second must find that same user,
        // so both rounds expect unionid union_wx_device01 and weiuserid 1003 rather than a new id.
        for (int round = 0; round < 2; round++) {
            // Clearing the login each round makes the second round go through the form again
            // instead of skipping it.
            SettingsManager.destroyLogin();
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginActivity login = controller.get();
            click(login, R.id.ivWeChat);
            started(login, WXEntryActivity.class);
            // The click stores a code starting with wx_ before WXEntryActivity is shown.
            assertTrue(SettingsManager.getWXCode().startsWith("wx_"));
            // Pausing and resuming the controller makes LoginActivity act on the stored code, as
            // when it comes back from WXEntryActivity.
            controller.pause().resume();
            waitFor("wechat login", login::isFinishing);
            // This user has no area, so SelectCityActivity opens rather than MainActivity, and the
            // stored code is emptied once used.
            assertEquals(SelectCityActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            User user = SettingsManager.getUser();
            assertEquals("union_wx_device01", user.unionid);
            assertEquals("1003", user.weiuserid);
            assertEquals("", SettingsManager.getWXCode());
        }
        // The access-token request must carry no secret parameter.
        assertNull(server.lastCall("getAccessToken").get("secret"));
    }

    @Test
    public void usedWeChatCodeIsRefused() {
        // The same code is stored twice: the first use signs in, then after the login is cleared
        // the repeat is refused and no user is stored.
        SettingsManager.setWXCode("wx_device01_0000");
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor("first use", () -> SettingsManager.getUser() != null);
        SettingsManager.destroyLogin();
        SettingsManager.setWXCode("wx_device01_0000");
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitForToast("授权码无效");
        assertNull(SettingsManager.getUser());
    }

    @Test
    public void userWithoutAreaChoosesOneFirstThenGoesHome() throws Exception {
        // newbie signs in as 1002 with no area, so SelectCityActivity opens; its list loads two
        // groups, both expanded.
        LoginActivity login = login("newbie", "123456");
        waitFor("login", login::isFinishing);
        SelectCityActivity city = started(login, SelectCityActivity.class);
        assertEquals("1002", SettingsManager.getUser().weiuserid);
        ExpandableListView list = city.findViewById(R.id.lvCity);
        waitFor("areas", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Tapping the first child of the second group stores the area and addressId 21 locally,
        // opens MainActivity, and the server's getUser for union_newbie reports the same
        // AddressId.
        child(city, 1, 0).performClick();
        waitFor("area stored", () -> "浦东新区".equals(SettingsManager.getUser().area));
        assertEquals("21", SettingsManager.getUser().addressId);
        started(city, MainActivity.class);
        assertTrue(city.isFinishing());
        assertEquals("21", api("getUser", "Unionid", "union_newbie").getAsJsonObject("content").get("AddressId").getAsString());
    }

    @Test
    public void changingTheAreaShowsTheStoredOneAndReturns() {
        // Opened directly by a signed-in user, the screen marks only the stored area (child 0 of
        // group 0); picking child 1 stores it and just finishes, starting no activity.
        signIn();
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        ExpandableListView list = city.findViewById(R.id.lvCity);
        waitFor("areas", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(shown(child(city, 0, 0).findViewById(R.id.ivSelect)));
        assertTrue(!shown(child(city, 0, 1).findViewById(R.id.ivSelect)));
        child(city, 0, 1).performClick();
        waitFor("returns", city::isFinishing);
        assertNull(shadowOf(city).getNextStartedActivity());
        assertEquals("海淀区", SettingsManager.getUser().area);
    }
}
