package com.beltavik.android.api;

/**
 * 接口返回结果: code 1 表示成功, 其他为失败, msg 为提示信息
 */
public class RequestResult<T> {
    public int code;
    public String msg;
    /**
     * Fields missing from the answer keep their defaults: code 0, null msg, null content.
     */
    public T content;
}
