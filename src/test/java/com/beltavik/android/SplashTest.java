/*
 * Robolectric tests of the splash screen's first launch. With the server up it stores the base
 * data and the splash list, clears the first-launch flag and opens login; with the server down it
 * stays open and shows a retry dialog with a positive button.
 */
package com.beltavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;

import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.android.activity.login.LoginActivity;
import com.beltavik.android.activity.splash.SplashActivity;
import com.beltavik.android.manager.SettingsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashTest extends AppTest {

    @Test
    public void firstLaunchStoresBaseAndSplashThenOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // All four splash images are NetworkImageView.
        for (int id : new int[] {R.id.ivSplash, R.id.ivSplashBg, R.id.ivSplashLoad, R.id.ivSplashLoadBg}) {
            assertTrue(splash.findViewById(id) instanceof NetworkImageView);
        }
        // Finishing and storing the splash list are checked together, so the wait needs both to
        // hold before the stored values are read.
        waitFor("login", () -> splash.isFinishing() && SettingsManager.getSplashList() != null);
        started(splash, LoginActivity.class);
        assertEquals("400-800-1234", SettingsManager.getBase().phone);
        assertEquals(2, SettingsManager.getSplashList().size());
        assertTrue(!SettingsManager.getInstance().isFirstLaunch());
    }

    @Test
    public void firstLaunchWithServerDownAsksToRetry() throws Exception {
        whileServerDown(() -> {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor("retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("获取数据失败,是否重试？", shadowOf(dialog).getTitle().toString());
            assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            assertTrue(!splash.isFinishing());
        });
    }
}
