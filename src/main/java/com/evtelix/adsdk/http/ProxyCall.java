/*
 * Runs one HTTP request described by a RequestConfig and delivers the parsed T to a
 * ResponseCallback. enqueue clears the previous parameters and fails at once with an IOException
 * when no network is connected. It then builds the post parameters and hands the config and a
 * RequestDispatcher to the executor. The dispatcher later calls back into doRequest, which parses
 * the response with the config's parser. setConfig must come before enqueue, because reset,
 * prepareParams and doRequest all read config.
 */
package com.evtelix.adsdk.http;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.evtelix.adsdk.http.exception.RequestException;
import com.evtelix.adsdk.http.listener.RequestListener2;
import com.evtelix.adsdk.http.security.SecJob;

import common.base.app.AppContext;
import common.base.json.DisplayCardJson;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.util.Map;

public class ProxyCall<T> implements HttpCall<T> {

    protected RequestExecutor executor;

    /**
     * Working map of fields to post, rebuilt on each enqueue and copied into the config's params.
     */
    protected Map<String, String> postParams;

    protected RequestConfig config;

    public ProxyCall() {
        postParams = new ArrayMap<>();
        executor = RequestExecutorFactory.create();
    }

    @Override
    public HttpCall<T> setConfig(@NonNull RequestConfig config) {
        this.config = config;
        return this;
    }

    protected T doRequest(Request r, boolean throwIfFailed) throws RequestException {
        return config.getParser().parse(r, config.getResponseType(), throwIfFailed);
    }

    @Override
    public void enqueue(@NonNull ResponseCallback<T> callback) {
        // A null callback makes enqueue a no-op: nothing is reset or sent.
        if (null == callback) {
            return;
        }
        // 清空
        reset();
        if (!isNetworkAvailable()) {
            callback.onFailure(this, new IOException("do not have active network"));
            return;
        }
        // The flag reaches doRequest as throwIfFailed; it is true only on the encrypt-mode-1 path.
        boolean throwIfFailed = prepareParams();
        executor.execute(config, createCallback(callback, throwIfFailed));
    }

    protected boolean prepareParams() {
        boolean throwIfFailed = false;
        try {
            // Raw params, or any params type other than 0, are posted unchanged; only type 0 gets
            // the wrapped form below.
            if (config.isRawParams()) {
                postParams.putAll(config.getParams());
            } else if (config.getParamsType() != 0) {
                postParams.putAll(config.getParams());
            } else {
                // Type 0 wraps the caller's params as extraParamJson, alongside optional
                // postController and postMethod fields and the common parameters as JSON.
                String postController = config.getPostController();
                if (!TextUtils.isEmpty(postController)) {
                    postParams.put("postController", postController);
                }
                String postMethod = config.getPostMethod();
                if (!TextUtils.isEmpty(postMethod)) {
                    postParams.put("postMethod", postMethod);
                }
                if (!config.isRawParams()) {
                    String commonParamJson = CommonParams.toJson();
                    postParams.put("commonParamJson", commonParamJson);
                }
                postParams.put("extraParamJson", DisplayCardJson.toJson(config.getParams()));

                // mode 1 sends all params as one encrypted "body" field
                if (config.getEncryptMode() == 1) {
                    try {
                        String post = "";
                        // An empty map posts body as an empty string; otherwise the map's JSON
                        // goes through SecJob.b and the map is cleared, so body is the only field
                        // left.
                        if (!postParams.isEmpty()) {
                            String src = DisplayCardJson.toJson(postParams);
                            post = SecJob.b(src);
                            postParams.clear();
                        }
                        postParams.put("body", post);
                    } catch (Throwable e) {
                        // the config's params are left as they were
                        return true;
                    }
                    throwIfFailed = true;
                }
            }
        } catch (Throwable e) {
            // Any other failure returns false and skips copying postParams into the config.
            return false;
        }
        try {
            // The built fields replace the config's params, so the config passed to the executor
            // carries them; a failure here is swallowed and the flag is still returned.
            config.getParams().clear();
            config.getParams().putAll(postParams);
        } catch (Throwable e) {
            // ignore
        }
        return throwIfFailed;
    }

    private void reset() {
        config.reset();
        // Clearing postParams keeps a reused call from carrying fields from its last enqueue.
        postParams.clear();
    }

    @SuppressLint("CheckResult")
    @NonNull
    private RequestListener2 createCallback(@NonNull final ResponseCallback<T> callback, boolean throwIfFailed) {
        return new RequestDispatcher(this, throwIfFailed, callback);
    }

    private boolean isNetworkAvailable() {
        // Stays false when no network is active or connected, and also when the lookup throws.
        boolean available = false;
        try {
            //获取手机所有连接管理对象
            ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService("connectivity");
            //获取网络连接管理的对象
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (null != info && info.isConnected()) {
                available = true;
            }
        } catch (Throwable e) {
            // ignore
        }
        return available;
    }

}
