/*
 * Renders one appointment order in a list and routes taps to related screens. setData stores the
 * Order, tags it on the time-record button and fills the text fields. Then getStasus picks the
 * status text and which action buttons show, and addHistoryView rebuilds the list of rescheduled
 * times. The listeners set up once in registerListener read the stored order at tap time, so they
 * act on the latest bound order and need setData to have been given a non-null one first.
 * getTVTimeRecord lets the host attach its own handler to the time-record button and read the
 * order from its tag.
 */
package com.beltavik.android.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.android.R;
import com.beltavik.android.activity.appointment.StoreDetailActivity;
import com.beltavik.android.activity.appointment.TimePickActivity;
import com.beltavik.android.activity.appointment.WorksDetailActivity;
import com.beltavik.android.activity.member.CommentActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.pojo.Order;
import com.beltavik.android.pojo.Shop;
import com.beltavik.android.pojo.TimeRecord;
import com.beltavik.android.util.Util;

public class OrderCell extends LinearLayout {
    
    /**
     * Current order, shared by setData and all four click listeners.
     */
    private Order order;
    
    private TextView tvOrderNo;
    private TextView tvTime;
    private NetworkImageView ivIcon;
    private TextView tvName;
    private TextView tvVerification;
    private TextView tvAppoTime;
    private TextView tvShopName;
    private TextView tvAddress;
    private TextView tvMobile;
    private TextView tvTotalPrice;
    private TextView tvStatus;
    private TextView tvComment;
    private TextView tvChange;
    private TextView tvTimeRecord;
    private LinearLayout llHistory;
    
    public OrderCell(Context context) {
        super(context);
        initView();
    }

    public OrderCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_order_cell, this);
        tvOrderNo = (TextView) view.findViewById(R.id.tvOrderNo);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        ivIcon = (NetworkImageView) view.findViewById(R.id.ivIcon);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvVerification = (TextView) view.findViewById(R.id.tvVerification);
        tvAppoTime = (TextView) view.findViewById(R.id.tvAppoTime);
        tvShopName = (TextView) view.findViewById(R.id.tvShopName);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvMobile = (TextView) view.findViewById(R.id.tvMobile);
        tvStatus = (TextView)view.findViewById(R.id.tvStatus);
        tvTotalPrice = (TextView) view.findViewById(R.id.tvTotalPrice);
        tvComment = (TextView)view.findViewById(R.id.tvComment);
        tvChange = (TextView)view.findViewById(R.id.tvChange);
        tvTimeRecord = (TextView) view.findViewById(R.id.tvTimeRecord);
        llHistory = (LinearLayout)view.findViewById(R.id.llHistory);
        
        ivIcon.setErrorImageResId(R.drawable.ic_default);
        ivIcon.setDefaultImageResId(R.drawable.ic_default);
        
        registerListener();
    }
    
    private void registerListener(){
        // 评价
        tvComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), CommentActivity.class);
                intent.putExtra("DATA_ORDER", order);
                getContext().startActivity(intent);
            }
        });
        
        // 调整预约
        tvChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), TimePickActivity.class);
                // Rescheduling passes only the manicurist id and the order number, not the whole
                // order.
                intent.putExtra("DATA_MANICURIS_ID", order.divisionid);
                intent.putExtra("DATA_ORDER_ID", order.orderno);
                getContext().startActivity(intent);
            }
        });
        
        tvName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), WorksDetailActivity.class);
                // The product id is sent as a string, and DATA_MANICURIST is always an empty
                // string from this cell.
                intent.putExtra("DATA_PRODUCT", order.productid + "");
                intent.putExtra("DATA_SHOP", order.shopid);
                intent.putExtra("DATA_MANICURIST", "");
                getContext().startActivity(intent);
            }
        });
        
        tvShopName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No shop is fetched. A Shop is assembled from the fields the order already
                // carries and passed to StoreDetailActivity.
                Shop shop = new Shop();
                shop.shopid = order.shopid;
                shop.shopname = order.shopname;
                shop.city = order.city;
                shop.province = order.province;
                shop.address = order.addr;
                
                Intent intent = new Intent();
                intent.setClass(getContext(), StoreDetailActivity.class);
                intent.putExtra("DATA_STORE", shop);
                getContext().startActivity(intent);
            }
        });
    }

    public void setData(Order order) {
        this.order = order;
        // The tag is set even for a null order, so a handler on the time-record button can find
        // null there.
        tvTimeRecord.setTag(order);
        if(order != null){
            tvOrderNo.setText(order.orderno);
            tvTime.setText(order.createtime);
            ivIcon.setImageUrl(order.productpic, APIManager.getInstance(getContext()).getImageLoader());
            tvName.setText(order.productname);
            String verificationStr;
            // isVerification is compared as a string; a missing value counts as not verified.
            if("true".equals(order.isVerification)){
                verificationStr = "已核销";
            }else{
                verificationStr = "未核销";
            }
            tvVerification.setText("核销码："+order.verificationCode+"("+verificationStr+")");
            tvAppoTime.setText("预约时间："+order.text);
            tvShopName.setText(order.shopname);
            tvAddress.setText("店铺地址："+order.province + " "+ order.city +" "+ order.addr);
            // An empty or null mobile still writes the bare label, so a reused cell never keeps
            // the previous order's number.
            if(!TextUtils.isEmpty(order.mobile)){
                tvMobile.setText("联系电话："+order.mobile);
            }else{
                tvMobile.setText("联系电话：");
            }
            // getStasus also sets button visibility, so it runs on every non-null bind. With a
            // null order nothing is reset, and the previous order's buttons remain.
            tvStatus.setText(getStasus(order.status));
            tvTotalPrice.setText("总价："+Util.priceFormat(order.payprice));
            
            // 添加变更预约
            addHistoryView(order);
        }
    }
    
    private void addHistoryView(Order order){
        // Clearing first stops a rebound, reused cell from stacking old history rows on top of the
        // new ones. A null list leaves the section empty.
        llHistory.removeAllViews();
        if(order.timeRecordList != null){
            for(int i=0; i<order.timeRecordList.size(); i++){
                TimeRecord timeRecord = order.timeRecordList.get(i);
                HistoryTimeItem item = new HistoryTimeItem(getContext());
                // Each item receives its position i in timeRecordList, starting at 0.
                item.setData(timeRecord, i);
                llHistory.addView(item);
            }
        }
    }
    
    /**
     * Resets all three buttons first because the cell may be reused. Status 4 then also shows the
     * time-record button, and status 6 hides comment and change. For example, status 3 gives its
     * text with both buttons shown, and any status outside 0, 3, 4 and 6 returns an empty string.
     */
    private String getStasus(int status){
        String statusText = "";
        // INVISIBLE keeps the button's space, so the row layout does not shift between statuses.
        tvTimeRecord.setVisibility(View.INVISIBLE);
        tvComment.setVisibility(View.VISIBLE);
        tvChange.setVisibility(View.VISIBLE);
        if(status == 0 ){
            statusText = "所有";
        }else if(status == 3 ){
            statusText = "交易完成";
        }else if(status == 4 ){
            statusText = "调整预约";
            tvTimeRecord.setVisibility(View.VISIBLE);
        }else if(status == 6 ){
            statusText = "已评价";
            tvComment.setVisibility(View.GONE);
            tvChange.setVisibility(View.GONE);
        }
        return statusText;
    }
    
    /**
     * Exposes the time-record button so the owner can register a listener; the order it belongs to
     * is available from its tag.
     */
    public TextView getTVTimeRecord(){
        return tvTimeRecord;
    }
}
