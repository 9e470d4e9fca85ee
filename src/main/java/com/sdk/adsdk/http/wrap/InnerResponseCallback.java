/*
 * Receives an async request's outcome: the wrapped response body, or the thrown error.
 */
package com.sdk.adsdk.http.wrap;

import com.sdk.adsdk.http.ResponseBody;

/**
 * <pre>
 *     desc   : 网络执行回调代理
 * </pre>
 */

public interface InnerResponseCallback {

    void onResponse(ResponseBody body);

    void onFailure(Throwable e);
}
