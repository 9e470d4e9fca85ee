/*
 * Async request outcome: either the failure or the wrapped response body.
 */
package com.base.http.wrap;

import com.base.http.ResponseBody;

public interface InnerResponseCallback {
    /**
     * 错误回调
     * */
    void onFailure(Throwable tr);

    /**
     * 成功回调
     * */
    void onResponse(ResponseBody body);
}
