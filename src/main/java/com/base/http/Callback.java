package com.base.http;

/**
 * @description 回调
 */
public interface Callback<T> {

    /**
     * 请求失败
     *
     * @param call 标识请求的唯一性
     * @param t 失败原因
     */
    void onFailure(Call<T> call, Throwable t);

    /**
     * 请求成功
     *
     * @param call 标识请求的唯一性
     * @param response 请求的结果
     */
    void onResponse(Call<T> call, T response);
}
