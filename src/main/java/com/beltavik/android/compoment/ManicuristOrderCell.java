/*
 * Lays out a row of up to three manicurist choices for a picking screen. setData fills each of
 * three fixed slots with a name and hand picture, stores the Manicurist in the slot's tag, and
 * sizes the slot height from the screen width. One shared click listener reads that tag back and
 * returns it to the calling Activity as the ManicuristData extra with result code 21, then
 * finishes that Activity. A null argument leaves its slot invisible but still taking space.
 */
package com.beltavik.android.compoment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.android.R;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.pojo.Manicurist;
import com.beltavik.android.util.AndroidUtil;

public class ManicuristOrderCell extends LinearLayout {

	/**
	 * Three fixed slots; the fields ending in n belong to the nth argument of setData.
	 */
	private LinearLayout llItem1;
	private LinearLayout llItem2;
	private LinearLayout llItem3;
	
	private TextView tvName1;
	private TextView tvName2;
	private TextView tvName3;
	
	private NetworkImageView ivIcon1;
	private NetworkImageView ivIcon2;
	private NetworkImageView ivIcon3;
	
	public ManicuristOrderCell(Context context) {
		super(context);
		initView();
	}

	public ManicuristOrderCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_manicurist_cell, this);
		
		llItem1 = (LinearLayout) view.findViewById(R.id.llItem1);
        llItem2 = (LinearLayout) view.findViewById(R.id.llItem2);
        llItem3 = (LinearLayout) view.findViewById(R.id.llItem3);
        
        tvName1 = (TextView) view.findViewById(R.id.tvName1);
        tvName2 = (TextView) view.findViewById(R.id.tvName2);
        tvName3 = (TextView) view.findViewById(R.id.tvName3);
        
        ivIcon1 = (NetworkImageView) view.findViewById(R.id.ivIcon1);
        ivIcon2 = (NetworkImageView) view.findViewById(R.id.ivIcon2);
        ivIcon3 = (NetworkImageView) view.findViewById(R.id.ivIcon3);
        
        ivIcon1.setDefaultImageResId(R.drawable.ic_default);
        ivIcon1.setErrorImageResId(R.drawable.ic_default);
        
        ivIcon2.setDefaultImageResId(R.drawable.ic_default);
        ivIcon2.setErrorImageResId(R.drawable.ic_default);
        
        ivIcon3.setDefaultImageResId(R.drawable.ic_default);
        ivIcon3.setErrorImageResId(R.drawable.ic_default);
        
        registerListener();
	}

	private void registerListener(){
	    // One listener serves all three slots and tells them apart only by the Manicurist that
	    // setData stored in the clicked view's tag.
	    OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Manicurist manicurst = (Manicurist) v.getTag();
                Intent intent  =new Intent();
                // getContext() must be an Activity, otherwise the casts below throw
                // ClassCastException. The result goes to whichever Activity started that one.
                intent.putExtra("ManicuristData", manicurst);
                ((Activity)getContext()).setResult(21,intent);
                ((Activity)getContext()).finish();
            }
        } ;
        llItem1.setOnClickListener(listener);
        llItem2.setOnClickListener(listener);
        llItem3.setOnClickListener(listener);
	}
	
	/**
	 * Each non-null argument makes its slot visible again, which matters when a reused cell had
	 * that slot hidden.
	 */
	public void setData(Manicurist manicurist1, Manicurist manicurist2, Manicurist manicurist3) {
	    if(manicurist1 != null){
	        llItem1.setVisibility(View.VISIBLE);
	        llItem1.setTag(manicurist1);
	        tvName1.setText(manicurist1.guidename);
	        // 设置图片
	        ivIcon1.setImageUrl(manicurist1.handpic, APIManager.getInstance(getContext()).getImageLoader());
	        // 设置Item的高度
	        int width = AndroidUtil.getScreenWidth(getContext());
	        int pading = AndroidUtil.dip2px(getContext(), 38);
	        int padingbottom = AndroidUtil.dip2px(getContext(), 36);
	        
	        LayoutParams linearParams = (LayoutParams) llItem1.getLayoutParams();
	        // The height is one third of the screen width less 38 dp, plus 36 dp. For example,
	        // with a 1080 px width and 3 px per dp this is (1080 - 114) / 3 + 108 = 322 + 108 =
	        // 430 px, with integer division dropping any remainder.
	        linearParams.height = (width - pading)/3 + padingbottom;
	        llItem1.setLayoutParams(linearParams);
        }else{
            // INVISIBLE rather than GONE keeps the slot's space, so a row with fewer than three
            // manicurists stays aligned with full rows.
            llItem1.setVisibility(View.INVISIBLE);
        }
	    if(manicurist2 != null){
	        llItem2.setVisibility(View.VISIBLE);
	        llItem2.setTag(manicurist2);
	        tvName2.setText(manicurist2.guidename);
	        // 设置图片
	        ivIcon2.setImageUrl(manicurist2.handpic, APIManager.getInstance(getContext()).getImageLoader());
	        
	        // 设置Item的高度
            int width = AndroidUtil.getScreenWidth(getContext());
            int pading = AndroidUtil.dip2px(getContext(), 38);
            int padingbottom = AndroidUtil.dip2px(getContext(), 36);
            
            LayoutParams linearParams = (LayoutParams) llItem2.getLayoutParams();
            // Same height formula as the first slot, so all filled slots come out equally tall.
            linearParams.height = (width - pading)/3 + padingbottom;
            llItem2.setLayoutParams(linearParams);
        }else{
            llItem2.setVisibility(View.INVISIBLE);
        }
	    
	    if(manicurist3 != null){
	        llItem3.setVisibility(View.VISIBLE);
	        llItem3.setTag(manicurist3);
	        tvName3.setText(manicurist3.guidename);
	        // 设置图片
	        ivIcon3.setImageUrl(manicurist3.handpic, APIManager.getInstance(getContext()).getImageLoader());
	        
	        // 设置Item的高度
            int width = AndroidUtil.getScreenWidth(getContext());
            int pading = AndroidUtil.dip2px(getContext(), 38);
            int padingbottom = AndroidUtil.dip2px(getContext(), 36);
            
            LayoutParams linearParams = (LayoutParams) llItem3.getLayoutParams();
            linearParams.height = (width - pading)/3 + padingbottom;
            llItem3.setLayoutParams(linearParams);
        }else{
            llItem3.setVisibility(View.INVISIBLE);
        }
	}
}
