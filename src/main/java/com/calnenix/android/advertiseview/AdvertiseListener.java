package com.calnenix.android.advertiseview;

import android.view.View;

/**
 * advertise view被点击的事件接口 和网络错误时点击重试的事件接口
 */
public interface AdvertiseListener {


    /**
     * advertise view被点击的事件
     *
     * @param view 被点击的条目
     * @param data 被点击条目对应的数据
     */
    public void onClickAdvertiseView(View view, AdvertiseData data);

    /**
     * 出错时点击重试的事件
     */
    public void onClickReload(View view);
}
