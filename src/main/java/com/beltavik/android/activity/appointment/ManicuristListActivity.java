/*
 * Lists the manicurists who offer a given product at a given shop. onCreate reads the product id
 * and shop id from the intent, binds the list and its adapter, sets up a home button, and then
 * asks the server once for the matching manicurists. There is no paging and no refresh.
 */
package com.beltavik.android.activity.appointment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.adapter.ManicuristListAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.pojo.Manicurist;

import java.util.Hashtable;
import java.util.List;

public class ManicuristListActivity extends BaseActivity {

    /**
     * Intent extra keys under which the caller passes the product id and shop id as strings.
     */
    public static final String DATA_PRODUCT_ID = "DATA_PRODUCT_ID";

    public static final String DATA_SHOP_ID = "DATA_SHOP_ID";

    private ListView lvManicurist;
    private ManicuristListAdapter adapter;

    /**
     * Sent as ProductId. When it is empty, the screen makes no request.
     */
    private String productid;// 产品id
    private String shopid;// 店Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manicurist_list);
        // The title is a fixed string rather than a resource.
        setTitle("预约美甲师");
        productid = getIntent().getStringExtra(DATA_PRODUCT_ID);
        shopid = getIntent().getStringExtra(DATA_SHOP_ID);
        findView();
        registerListener();
        requestManicuristList();
    }

    private void findView() {
        lvManicurist = (ListView) findViewById(R.id.lvManicurist);
        adapter = new ManicuristListAdapter(this);
        lvManicurist.setAdapter(adapter);
    }

    private void registerListener() {
        setRightTxt("首页");
        // The right-hand text button returns to the main screen.
        setRightTxtOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gotoMainActivity();
            }
        });
    }

    /**
     * 查询产品下面的美甲师
     * 
     */
    private void requestManicuristList() {
        // Without a product id no request is made and the list stays empty; the shop id is sent as
        // given.
        if (!TextUtils.isEmpty(productid)) {
            Hashtable<String, String> requestParams = new Hashtable<String, String>();
            requestParams.put("ShopId", shopid);
            requestParams.put("ProductId", "" + productid);
            showLoading();
            APIManager apiManager = APIManager.getInstance(this);
            apiManager.getManicureByProductAndShop(requestParams,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The callbacks act only while weakThis still yields this activity. An
                            // error only hides the loading indicator and shows the exception.
                            ManicuristListActivity weakActivity = (ManicuristListActivity) weakThis
                                    .get();
                            if (null != weakActivity) {
                                weakActivity.hideLoading();
                                weakActivity.showException(error);
                            }
                        }
                    }, new Response.Listener<RequestListResult<Manicurist>>() {

                        @Override
                        public void onResponse(
                                RequestListResult<Manicurist> response) {
                            ManicuristListActivity weakActivity = (ManicuristListActivity) weakThis
                                    .get();
                            if (null != weakActivity) {
                                weakActivity.hideLoading();
                                if (!weakActivity.hasError(response, true)) {
                                    // The whole reply is handed to the adapter without clearing it
                                    // first, since this screen sends the request only from
                                    // onCreate.
                                    List<Manicurist> manicursList = response.content;
                                    if (null != adapter) {
                                        adapter.setData(manicursList);
                                    }

                                }
                            }
                        }
                    });
        }
    }
}
