/*
 * Sends a ProxyRequest either synchronously, returning its body, or asynchronously, reporting the
 * result to an InnerResponseCallback.
 */
package com.base.http;

import androidx.annotation.NonNull;

import com.base.http.wrap.InnerResponseCallback;

import java.io.IOException;

public interface ProxyClient {

    ResponseBody execute(@NonNull ProxyRequest r) throws IOException;

    void execute(@NonNull ProxyRequest r, @NonNull InnerResponseCallback callback);
}
