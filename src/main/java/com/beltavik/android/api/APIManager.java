/*
 * Single entry point for server calls, built on one Volley RequestQueue. getInstance creates the
 * manager on first use and returns the same one afterwards, so every request shares that queue.
 * Each public method only chooses an endpoint name and the result type its listener expects, and
 * send wraps both in a RequestAction. Answers arrive later, after the calling screen may have
 * closed, so callers such as MainActivity check a weak reference before touching views.
 */
package com.beltavik.android.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.beltavik.android.pojo.Ad;
import com.beltavik.android.pojo.Area;
import com.beltavik.android.pojo.Base;
import com.beltavik.android.pojo.Category;
import com.beltavik.android.pojo.Evaluation;
import com.beltavik.android.pojo.Gift;
import com.beltavik.android.pojo.GitfOrder;
import com.beltavik.android.pojo.GuideLab;
import com.beltavik.android.pojo.Integral;
import com.beltavik.android.pojo.Introduce;
import com.beltavik.android.pojo.Manicurist;
import com.beltavik.android.pojo.Order;
import com.beltavik.android.pojo.Product;
import com.beltavik.android.pojo.ProductDetail;
import com.beltavik.android.pojo.Record;
import com.beltavik.android.pojo.Shop;
import com.beltavik.android.pojo.Splash;
import com.beltavik.android.pojo.Style;
import com.beltavik.android.pojo.Time;
import com.beltavik.android.pojo.TimeRecord;
import com.beltavik.android.pojo.User;
import com.beltavik.android.pojo.WXPrePay;
import com.beltavik.android.pojo.WXToken;
import com.beltavik.android.pojo.WXUser;
import com.calnenix.android.imagecachelib.ImageCacheManager;

import java.util.Hashtable;

/**
 * One method per server call: each posts its parameters to {base}api/{name} and hands the parsed
 * answer to the listener. The base address is the system property "beltavik.api", by default the
 * server on this machine.
 */
public class APIManager {

    /**
     * Read once when the class loads, so changing the property afterwards has no effect. The value
     * must end with '/', because send appends "api/" with no separator.
     */
    public static final String BASE_URL = System.getProperty("beltavik.api", "http://127.0.0.1:8080/");

    /**
     * Static, so once created it lasts for the whole process.
     */
    private static APIManager instance;

    private final Context context;
    private final RequestQueue queue;

    private APIManager(Context context) {
        // Keeps the application context, so this process-long singleton holds no activity.
        this.context = context.getApplicationContext();
        queue = Volley.newRequestQueue(this.context);
    }

    /**
     * synchronized so two threads arriving first at the same time cannot build two queues. Only
     * the first caller's context is used; the context passed on later calls is ignored.
     */
    public static synchronized APIManager getInstance(Context context) {
        if (instance == null) {
            instance = new APIManager(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        // Hands the application context to ImageCacheManager, then returns the Volley ImageLoader
        // it holds.
        ImageCacheManager.init(context);
        return ImageCacheManager.getInstance().getImageLoader();
    }

    private <T> void send(String name, Hashtable<String, String> params,
            Response.ErrorListener errorListener, Response.Listener<T> listener) {
        // Only enqueues and returns at once. Volley later calls one of the two listeners, on the
        // main thread for a queue made by Volley.newRequestQueue.
        queue.add(new RequestAction<T>(BASE_URL + "api/" + name, params, errorListener, listener));
    }

    /** 基础设置 */
    public void getBase(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Base>> listener) {
        // The answer is a list result of Base, not a single object.
        send("getBase", params, errorListener, listener);
    }

    /** 启动图 */
    public void getSplash(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Splash>> listener) {
        // List result of Splash entries.
        send("getSplash", params, errorListener, listener);
    }

    /** 账号密码登录 */
    public void userLogin(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestResult<User>> listener) {
        // Single-object result: content is one User, not a list.
        send("userLogin", params, errorListener, listener);
    }

    /** 按 unionid 查询用户 */
    public void checkUser(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestResult<User>> listener) {
        // Same User result shape as userLogin and getUser.
        send("checkUser", params, errorListener, listener);
    }

    /** 创建用户 */
    public void createUser(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestResult<User>> listener) {
        // Also returns one User in content.
        send("createUser", params, errorListener, listener);
    }

    /** 获取最新用户信息 */
    public void getUser(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestResult<User>> listener) {
        // BaseActivity.requestUpdateUser calls this with one Unionid parameter and saves the
        // returned User.
        send("getUser", params, errorListener, listener);
    }

    /** 所有地区 */
    public void getAllArea(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Area>> listener) {
        // List result of Area items.
        send("getAllArea", params, errorListener, listener);
    }

    /** 设置用户地区 */
    public void setUserArea(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<?>> listener) {
        // The wildcard leaves content untyped, so callers get only the code and msg in typed form.
        send("setUserArea", params, errorListener, listener);
    }

    /** 款式(0)或价格区间(1) */
    public void listCategory(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Category>> listener) {
        // List result of Category.
        send("listCategory", params, errorListener, listener);
    }

    /** 款式 */
    public void listStyle(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Style>> listener) {
        // List result of Style.
        send("listStyle", params, errorListener, listener);
    }

    /** 作品列表 */
    public void listProduct(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Product>> listener) {
        // List result of Product; listProductByManicurist and getProductByShop return the same
        // type.
        send("listProduct", params, errorListener, listener);
    }

    /** 美甲师列表 */
    public void listManicurist(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Manicurist>> listener) {
        // List result of Manicurist, the same type getManicureByProductAndShop returns.
        send("listManicurist", params, errorListener, listener);
    }

    /** 店铺列表 */
    public void listShop(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Shop>> listener) {
        // List result of Shop, shared with getShop and getShopsByProduct.
        send("listShop", params, errorListener, listener);
    }

    /** 美甲师的作品 */
    public void listProductByManicurist(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Product>> listener) {
        // Same Product list shape as listProduct.
        send("listProductByManicurist", params, errorListener, listener);
    }

    /** 店铺的作品 */
    public void getProductByShop(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Product>> listener) {
        // Same Product list shape as listProduct.
        send("getProductByShop", params, errorListener, listener);
    }

    /** 美甲师标签 */
    public void listGuideLab(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<GuideLab>> listener) {
        // List result of GuideLab.
        send("listGuideLab", params, errorListener, listener);
    }

    /** 店铺信息 */
    public void getShop(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Shop>> listener) {
        // Although it fetches one shop, the result is a list of Shop.
        send("getShop", params, errorListener, listener);
    }

    /** 店铺介绍 */
    public void getIntroduct(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestResult<Introduce>> listener) {
        // Single Introduce object, unlike getShop, which returns a list.
        send("getIntroduct", params, errorListener, listener);
    }

    /** 作品详情 */
    public void getProduct(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<ProductDetail>> listener) {
        // ProductDetail also arrives as a list result, not as a single object.
        send("getProduct", params, errorListener, listener);
    }

    /** 提供该作品的店铺 */
    public void getShopsByProduct(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Shop>> listener) {
        // List result of Shop.
        send("getShopsByProduct", params, errorListener, listener);
    }

    /** 店铺中做该作品的美甲师 */
    public void getManicureByProductAndShop(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Manicurist>> listener) {
        // List result of Manicurist.
        send("getManicureByProductAndShop", params, errorListener, listener);
    }

    /** 美甲师可预约时间 */
    public void getTimeByManicure(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Time>> listener) {
        // List result of Time entries.
        send("getTimeByManicure", params, errorListener, listener);
    }

    /** 创建预约订单 */
    public void createOrder(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<?>> listener) {
        // Wildcard list result: only the code and msg are typed for callers.
        send("createOrder", params, errorListener, listener);
    }

    /** 我的订单 */
    public void listMyOrder(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Order>> listener) {
        // List result of Order, the type OrderAdapter displays.
        send("listMyOrder", params, errorListener, listener);
    }

    /** 调整预约时间 */
    public void changeMyOrderTime(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<?>> listener) {
        // Wildcard list result, like createOrder.
        send("changeMyOrderTime", params, errorListener, listener);
    }

    /** 预约调整记录 */
    public void showChangeTime(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<TimeRecord>> listener) {
        // List result of TimeRecord.
        send("showChangeTime", params, errorListener, listener);
    }

    /** 评价订单 */
    public void evaluation(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestResult<?>> listener) {
        // Single result with wildcard content, unlike createOrder's list result.
        send("evaluation", params, errorListener, listener);
    }

    /** 评价记录 */
    public void getEvaluationRecord(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Evaluation>> listener) {
        // List result of Evaluation.
        send("getEvaluationRecord", params, errorListener, listener);
    }

    /** 积分记录, msg 为当前积分 */
    public void getIntegralRecord(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Integral>> listener) {
        // msg is a String in RequestResult, so the total arrives as text next to the Integral list
        // and must be parsed before any arithmetic.
        send("getIntegralRecord", params, errorListener, listener);
    }

    /** 消费记录, msg 为当前余额 */
    public void getConsumptionRecord(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Record>> listener) {
        // As with getIntegralRecord, the balance is text in msg, beside the Record list that
        // BalanceAdapter shows.
        send("getConsumptionRecord", params, errorListener, listener);
    }

    /** 礼品列表 */
    public void listGift(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Gift>> listener) {
        // List result of Gift.
        send("listGift", params, errorListener, listener);
    }

    /** 兑换礼品 */
    public void createGiftOrder(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestResult<GitfOrder>> listener) {
        // Single GitfOrder in content.
        send("createGiftOrder", params, errorListener, listener);
    }

    /** 兑换记录 */
    public void listGiftOrder(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<GitfOrder>> listener) {
        // List result of GitfOrder, the same type createGiftOrder returns singly.
        send("listGiftOrder", params, errorListener, listener);
    }

    /** 首页广告 */
    public void listAd(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestListResult<Ad>> listener) {
        // MainActivity sends page 1 and feeds the content list to the ad carousel.
        send("listAd", params, errorListener, listener);
    }

    /** 微信充值预支付订单 */
    public void wxPrePay(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestResult<WXPrePay>> listener) {
        // RechargeActivity sends weiUserId and Money, then reads prepayid from the WXPrePay
        // content.
        send("wxPrePay", params, errorListener, listener);
    }

    /** 微信授权码换取 access token */
    public void getAccessToken(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestResult<WXToken>> listener) {
        // Like every other call, this goes to BASE_URL's api path, not to a WeChat address.
        send("getAccessToken", params, errorListener, listener);
    }

    /** 微信用户信息 */
    public void getWXUser(Hashtable<String, String> params, Response.ErrorListener errorListener,
            Response.Listener<RequestResult<WXUser>> listener) {
        // Single WXUser object in content, also fetched through this server.
        send("getWXUser", params, errorListener, listener);
    }
}
