package com.calnenix.android.advertiseview;

import java.io.Serializable;

/**
 * 轮播广告的数据模型的接口
 */
public interface AdvertiseData extends Serializable {

    /**
     * @return 广告id
     */
    public String getAdId();

    /**
     * @return 广告的标题
     */
    public String getAdTitle();

    /**
     * @return 广告的简介
     */
    public String getAdSummary();

    /**
     * @return 广告图片的链接
     */
    public String getAdImageUrl();
}
