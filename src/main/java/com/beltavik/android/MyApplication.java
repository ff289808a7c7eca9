/*
 * Prepares process-wide services before any activity starts: the settings store, FileUtil's
 * default directory, the image loader singleton and the WeChat API handle. It also exposes a
 * main-thread Handler and a background executor as static fields.
 */
package com.beltavik.android;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.util.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {

    /**
     * The same id goes to createWXAPI and registerApp below, and RechargeActivity copies it into
     * each PayReq it sends.
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /** 主线程 Handler */
    public static final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** 后台任务 */
    public static final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();

    public IWXAPI weixinAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        SettingsManager.init(this);
        // Application.onCreate runs before any activity, so FileUtil already points at the private
        // files directory when screens first use it.
        FileUtil.setDefaultDir(getFilesDir());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        weixinAPI = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        weixinAPI.registerApp(WX_APP_ID);
    }
}
