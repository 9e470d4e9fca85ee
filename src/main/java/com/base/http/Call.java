/*
 * Contract for one prepared request. initialize binds a ProxyRequest first; then enqueue runs it
 * asynchronously through a Callback, or execute blocks and returns the converted result.
 */
package com.base.http;

import androidx.annotation.NonNull;

import com.base.http.exception.ConvertException;

import java.io.IOException;
import java.util.Map;

public interface Call<T> {

    void enqueue(@NonNull Callback<T> cb);

    T execute() throws IOException, ConvertException;

    /**
     * 获取请求的参数
     *
     * @return 参数
     */
    Map<String, String> getRequestParams();

    String getUrl();

    Call<T> initialize(ProxyRequest request);
}
