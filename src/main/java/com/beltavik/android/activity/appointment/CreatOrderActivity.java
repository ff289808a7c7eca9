/*
 * Shows a booking summary for one product, built from the launching Intent's extras, and lets the
 * user enter points to deduct and a contact number before submitting the order. onCreate reads the
 * extras, binds the views, attaches listeners and fills the labels. Each onResume re-fetches the
 * account balance into the balance field, which the confirm dialog later compares with the price
 * left after points. Points are checked against the user's points, the per-product maximum and the
 * price on every edit, where they also update the total, and again on confirm. If the remaining
 * price exceeds the balance, a second dialog offers RechargeActivity with the shortfall; otherwise
 * createOrder is sent, and on success MemberActivity opens and this screen finishes.
 */
package com.beltavik.android.activity.appointment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.activity.member.MemberActivity;
import com.beltavik.android.activity.member.RechargeActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Record;
import com.beltavik.android.pojo.User;
import com.beltavik.android.util.DialogUtil;
import com.beltavik.android.util.ToastUtil;
import com.beltavik.android.util.Util;

import java.util.Hashtable;

public class CreatOrderActivity extends BaseActivity {

    /**
     * Last balance parsed from the balance response. It stays 0 until a response with a non-empty
     * msg arrives, so a confirm before that treats the balance as zero.
     */
    private float balance;
    private String shopName;
    private String manicuristName;
    private String manicuristId;
    private String productId;
    private String productName;
    private float productPrice;
    private String dateName;
    private String timeId;
    /**
     * Kept as the raw extra and parsed to int at each check; a null or empty value makes the limit
     * 0, so any positive points entry is rejected.
     */
    private String maxIntegral;

    private ScrollView svOrder;
    private TextView tvShop;
    private TextView tvManicurist;
    private TextView tvTime;
    private TextView tvName;
    private TextView tvIntegral;
    private EditText etIntegral;
    private EditText etMobile;
    private EditText etContent;
    private TextView tvRemineAccount;
    private TextView tvTotalAccount;
    private TextView tbMaxIntegral;
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_order);
        setTitle("订单确认");

        // Order matters: extras must be read before initData uses them, and views must be bound
        // before registerListener and initData touch them.
        getIntentData();
        findView();
        registerListener();
        initData();

        User user = SettingsManager.getUser();
        if(user != null) {
            // The user refresh is requested only when a stored user exists.
            requestUpdateUser(user.unionid);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including coming back from RechargeActivity, so
        // the shown and compared balance follows the server after a top-up.
        requestBalance();
        super.onResume();
    }

    private void getIntentData() {
        shopName = getIntent().getStringExtra("ShopName");
        manicuristName = getIntent().getStringExtra("ManicuristName");
        manicuristId = getIntent().getStringExtra("ManicuristId");
        productId = getIntent().getStringExtra("ProductId");
        productName = getIntent().getStringExtra("ProductName");
        // A missing price extra falls back to 0, which makes any positive points entry fail the
        // price check.
        productPrice = getIntent().getFloatExtra("ProductPrice", 0);
        dateName = getIntent().getStringExtra("DateName");
        timeId = getIntent().getStringExtra("TimeId");
        maxIntegral = getIntent().getStringExtra("MaxIntegral");
    }

    private void findView() {
        svOrder = (ScrollView) findViewById(R.id.svOrder);

        tvShop = (TextView) findViewById(R.id.tvShop);
        tvManicurist = (TextView) findViewById(R.id.tvManicurist);

        tvTime = (TextView) findViewById(R.id.tvTime);
        tvName = (TextView) findViewById(R.id.tvName);
        tvIntegral = (TextView) findViewById(R.id.tvIntegral);
        etIntegral = (EditText) findViewById(R.id.etIntegral);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etContent = (EditText) findViewById(R.id.etContent);

        tvRemineAccount = (TextView) findViewById(R.id.tvRemineAccount);
        tvTotalAccount = (TextView) findViewById(R.id.tvTotalAccount);
        tbMaxIntegral = (TextView) findViewById(R.id.tbMaxIntegral);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
    }

    /**
     * Also called from updateUserInfo, and it re-reads the stored user each time, so the points
     * label follows the latest saved user.
     */
    private void initData() {
        User user = SettingsManager.getUser();

        tvShop.setText("店铺：" + shopName);
        tvManicurist.setText("美甲师：" + manicuristName);
        tvTime.setText("预约时间：" + dateName);
        tvName.setText("作品名称：" + productName);

        tvIntegral.setText(user.integral);

        // The total is shown with two decimals, so 99.9 displays as 99.90.
        tvTotalAccount.setText("合计：￥" + Util.priceFormat(productPrice));
        // The maximum is shown exactly as received in the extra, not parsed or formatted.
        tbMaxIntegral.setText("(最高可用" + maxIntegral + "积分)");
    }

    private void registerListener() {
        setRightTxt("首页");
        setRightTxtOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoMainActivity();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first failure shows a toast: the user's
                // points, then the maximum, then the price, and only then the required mobile.
                // Example: with 50 user points, a limit of 100 and 80 entered, the
                // not-enough-points message shows.
                String mobile = etMobile.getText().toString().trim();
                String score = etIntegral.getText().toString().trim();

                User user = SettingsManager.getUser();
                int newScore = 0;
                int newMaxIntegral = 0;
                int newUserIntegral = 0;

                // An empty points field counts as 0 points.
                if(!TextUtils.isEmpty(score)) {
                    newScore = parsePoints(score);
                }

                if(!TextUtils.isEmpty(user.integral)) {
                    newUserIntegral = Integer.parseInt(user.integral);
                }

                if(!TextUtils.isEmpty(maxIntegral)) {
                    newMaxIntegral = Integer.parseInt(maxIntegral);
                }

                if(newScore > newUserIntegral) {
                    ToastUtil.show(CreatOrderActivity.this, "您的积分不够");
                } else if(newScore > newMaxIntegral) {
                    ToastUtil.show(CreatOrderActivity.this, "使用的积分已经超过最高可用积分");
                } else if(productPrice - newScore < 0) {
                    ToastUtil.show(CreatOrderActivity.this, "您使用的积分已超过总额");
                } else {
                    if(TextUtils.isEmpty(mobile)) {
                        ToastUtil.show(CreatOrderActivity.this, "请输入联系方式");
                    } else {
                        // The mobile field is only checked for being non-empty; its format is not
                        // checked here.
                        showComfirmAlert();
                    }
                }
            }
        });

        // Repeats the confirm-time points checks on every edit. When a check fails, the total
        // label keeps its previous value.
        etIntegral.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();

                int integral = 0;
                if(!TextUtils.isEmpty(str) && str.length() > 0) {
                    integral = parsePoints(str);
                }

                int newMaxIntegral = 0;
                if(!TextUtils.isEmpty(maxIntegral) && maxIntegral.length() > 0) {
                    newMaxIntegral = Integer.parseInt(maxIntegral);
                }

                User user = SettingsManager.getUser();
                int newUserIntegral = 0;
                if(!TextUtils.isEmpty(user.integral)) {
                    newUserIntegral = Integer.parseInt(user.integral);
                }

                // Same check order as the confirm button, so the user sees the same message here
                // as on confirm.
                if(integral > newUserIntegral) {
                    ToastUtil.show(CreatOrderActivity.this, "您的积分不够");
                } else if(integral > newMaxIntegral) {
                    ToastUtil.show(CreatOrderActivity.this, "使用的积分已经超过最高可用积分");
                } else if(productPrice - integral < 0) {
                    ToastUtil.show(CreatOrderActivity.this, "您使用的积分已超过总额");
                } else {
                    // Example: a price of 120 with 30 points entered shows 90.00.
                    tvTotalAccount.setText("合计：￥" + Util.priceFormat(productPrice - integral));
                }
            }
        });
    }

    /**
     * The points typed into the field, which takes digits only; a value beyond the int range
     * counts as more points than anyone has.
     */
    private static int parsePoints(String text) {
        // Integer.MAX_VALUE makes the first check, user points, reject the entry unless the user's
        // own points are also Integer.MAX_VALUE.
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * getConsumptionRecord
     * <p>
     * 获取消费记录
     * </p>
     */
    private void requestBalance() {
        // The balance is requested through the consumption-record call using the user's weiuserid,
        // and it arrives as a string in the response's msg field rather than in the list.
        User user = SettingsManager.getUser();
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("weiUserId", user.weiuserid);
        showLoading();

        APIManager apiManager = APIManager.getInstance(this);
        apiManager.getConsumptionRecord(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If weakThis no longer yields the activity, the error is dropped without touching
                // the UI.
                CreatOrderActivity weakActivity = (CreatOrderActivity) weakThis.get();
                if (weakActivity != null) {
                    hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<RequestListResult<Record>>() {

            @Override
            public void onResponse(RequestListResult<Record> response) {
                CreatOrderActivity weakActivity = (CreatOrderActivity) weakThis.get();
                hideLoading();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    // On a reported error, a toast and the no-data tips are shown and the scroll
                    // view is not made visible.
                    if (weakActivity.hasError(response, true)) {
                        ToastUtil.show(weakActivity, "获取余额失败");
                        showNoDataTips();
                    } else {
                        svOrder.setVisibility(View.VISIBLE);
                        // Example: msg "12.5" shows as 12.50 and stores 12.5 in balance. An empty
                        // msg leaves both the label and the previous balance unchanged.
                        String balanceStr = response.msg;
                        if (!TextUtils.isEmpty(balanceStr)) {
                            float price = Float.valueOf(balanceStr);
                            tvRemineAccount.setText("我的余额：￥" + Util.priceFormat(price));
                            balance = Float.valueOf(balanceStr);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the trimmed field text as typed, so score may be an empty string when no points were
     * entered.
     */
    private void requestCreateOrder() {
        String message = etContent.getText().toString().trim();
        String score = etIntegral.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();

        User user = SettingsManager.getUser();
        Hashtable<String, String> parameters = new Hashtable<>();
        parameters.put("DivisionId", manicuristId);
        parameters.put("weiUserId", user.weiuserid);
        parameters.put("ProductId", productId);
        parameters.put("TimeId", timeId);
        parameters.put("message", message);
        parameters.put("score", score);
        parameters.put("Mobile", mobile);

        showLoading();

        APIManager apiManager = APIManager.getInstance(this);
        apiManager.createOrder(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CreatOrderActivity weakActivity = (CreatOrderActivity) weakThis.get();
                if (weakActivity != null) {
                    hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<RequestListResult<?>>() {

            @Override
            public void onResponse(RequestListResult<?> response) {
                CreatOrderActivity weakActivity = (CreatOrderActivity) weakThis.get();
                hideLoading();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    // On success, MemberActivity opens and finish removes this screen, so Back
                    // does not return to the submitted form. On an error response only the loading
                    // indicator is hidden here.
                    if (!weakActivity.hasError(response, true)) {
                        ToastUtil.show(CreatOrderActivity.this, "创建订单成功");

                        Intent intent = new Intent();
                        intent.setClass(CreatOrderActivity.this, MemberActivity.class);
                        startActivity(intent);

                        finish();
                    }
                }
            }
        });
    }

    private void showComfirmAlert() {
        DialogUtil
                .showConfirm(
                        this,
                        "提示",
                        "是否预约该作品",
                        "确定",
                        "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The amount due is recomputed from the field at click time rather
                                // than read from the total label.
                                int newScore = 0;
                                String score = etIntegral.getText().toString().trim();

                                if(!TextUtils.isEmpty(score)) {
                                    newScore = Integer.parseInt(score);
                                }

                                // Example: price 120, 30 points and balance 50 give 90 > 50, so
                                // showAlert(40) runs; with a balance of 100 the order is sent.
                                if(productPrice - newScore > balance) {
                                    showAlert(productPrice - newScore - balance);
                                } else {
                                    requestCreateOrder();
                                }

                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only dismisses the dialog; no request is made.
                                dialog.cancel();
                            }
                        });
    }

    /**
     * money is the shortfall, passed to RechargeActivity as the formatted string extra NeedMoney.
     * This activity is not finished, so returning triggers onResume and a fresh balance request.
     */
    private void showAlert(final float money) {
        DialogUtil
                .showConfirm(
                        this,
                        "提示",
                        "用户余额不足请充值",
                        "确定",
                        "取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent();
                                intent.setClass(CreatOrderActivity.this, RechargeActivity.class);
                                intent.putExtra("NeedMoney", Util.priceFormat(money));
                                startActivity(intent);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
    }

    @Override
    protected void updateUserInfo() {
        // initData runs before the base handling, so the labels, including the user's points, are
        // refilled from the stored user.
        initData();
        super.updateUserInfo();
    }
}
