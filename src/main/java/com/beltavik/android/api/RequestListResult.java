package com.beltavik.android.api;

import java.util.List;

/**
 * 列表结果: content 为列表, 带分页信息; getProduct 另外返回 shop/Shop (店铺) 与 division (美甲师)
 */
public class RequestListResult<T> extends RequestResult<List<T>> {
    public int page;
    public int pagesize;
    public int totalcount;
    /**
     * GSON matches names case-sensitively, so shop and Shop fill separate fields.
     */
    public List<T> shop;
    public List<T> Shop;
    public List<T> division;
}
