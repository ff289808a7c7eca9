/*
 * Base class for Robolectric tests that drive the app against StubServer. Before each test the
 * server is started once per process and reset, and SettingsManager is destroyed and built again
 * on the test application. Helpers sign in a fixed user, call the server's API directly, run steps
 * while the server is down, pump the main looper until a condition holds, and follow activities
 * the app starts.
 */
package com.beltavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.beltavik.android.activity.appointment.SelectCityActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.compoment.CityItem;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.User;
import com.beltavik.server.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against the server stand-in, reset to its seed, with fresh settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.ensureStarted();
        server.reset();
        SettingsManager.destroy();
        SettingsManager.init(RuntimeEnvironment.getApplication());
    }

    /** Stores the seeded user 1001 (area 朝阳区) as the signed-in user. */
    protected static User signIn() {
        // Nothing is sent to the server; the signed-in state lives only in local settings.
        User user = new User();
        user.weiuserid = "1001";
        user.unionid = "union_test";
        user.rename = "小蔻";
        user.integral = "200";
        user.area = "朝阳区";
        user.addressId = "11";
        SettingsManager.saveUser(user);
        return user;
    }

    /** Calls the server directly, to see what the app's calls changed there. */
    protected static JsonObject api(String name, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments are read two at a time, a key and then its value, and only values are
        // URL-encoded. For example, "page", "1", "pagesize", "20" gives page=1&pagesize=20. An odd
        // count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(APIManager.BASE_URL + "api/" + name).openConnection();
        // With setDoOutput set, HttpURLConnection sends the body as a POST, the same method the
        // app's requests use.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // An error status makes getInputStream throw an IOException, which fails the calling test.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the server down, as when the network fails, then starts it again. */
    protected void whileServerDown(Steps steps) throws Exception {
        server.stop();
        // The finally block restarts the server even when a step fails, so later tests in the same
        // process find it running.
        try {
            steps.run();
        } finally {
            server.restart();
        }
    }

    /** Runs the UI thread, with its clock, until the condition holds (answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the main looper's clock on by 50 ms, running posted work such as
            // Volley deliveries. It then sleeps 10 ms of real time so background threads can
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The failure message includes the latest toast text, to show what the app last reported.
        fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity the app started last, asserted to be of that class, then created and shown. */
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started from " + from.getClass().getSimpleName());
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through creation to a resumed, visible state, using the
        // recorded intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static CityItem child(SelectCityActivity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.lvCity);
        // A ListView creates row views only during layout, so the list is first measured and laid
        // out at 480 by 2000 px. Rows below that height get no view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // The packed group and child position becomes a flat row index. That index is also the
        // child index, because the list is scrolled to its top.
        return (CityItem) list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
    }

    /** Whether a row of the list stands apart from the first solid colour behind the list. */
    protected static boolean readable(android.widget.ListView list) {
        // Row 0 is built from the adapter with no recycled view, so the list must have at least
        // one row and its rows must be TextViews.
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        View v = list;
        // Walks up the parents until one has a plain colour background. If none does, the colour
        // counts as 0, which is transparent black.
        while (!(v.getBackground() instanceof ColorDrawable) && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        int back = v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
        // The brightness gap must exceed 128 of 255. White text at 255 on a grey 0x808080
        // background at 128 gives 127, so it counts as not readable.
        return Math.abs(luma(row.getCurrentTextColor()) - luma(back)) > 128;
    }

    private static int luma(int color) {
        // Integer brightness from 0 to 255, weighted 299, 587 and 114 per thousand for red, green
        // and blue.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    protected static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
