/*
 * Runs one ProxyRequest through the shared client and turns the response body into T with the
 * request's converter. Every call to enqueue, execute or getRequestParams first calls reset() to
 * restore the request's original parameters. Then pretreatment() rebuilds the outgoing map in
 * mParams, copies it back into the request, and reports whether it encrypted the parameters; that
 * flag becomes the decrypt flag for the response. Asynchronous bodies are converted on the IO
 * scheduler and delivered to the Callback on the main thread, while execute() converts on the
 * calling thread. initialize() must come first, because every other method reads mRequest.
 */
package com.base.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.base.http.exception.ConvertException;
import com.base.http.security.SecJob;
import com.base.http.wrap.InnerResponseCallback;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Map;

import analytics.Analytics;

import io.reactivex.Maybe;

import mainthread.MainThreadScheduler;

import io.reactivex.functions.Consumer;

import io.reactivex.functions.Function;

import io.reactivex.exceptions.Exceptions;

import appbase.AppContextHolder;

import schedulers.IoScheduler;

import app.util2.JsonParser;

public class ProxyCall<T> implements Call<T> {

    /**
     * This is the working copy of the outgoing parameters. It is rebuilt by each pretreatment and
     * returned as-is by getRequestParams.
     */
    protected Map<String, String> mParams = new ArrayMap<>();
    protected ProxyRequest mRequest;
    protected ProxyClient mProxyClient = null;

    public ProxyCall() {
        // The factory returns the same client instance to every ProxyCall.
        mProxyClient = ProxyClientFactory.createOkHttp3Client();
    }

    @SuppressLint("CheckResult")
    @NonNull
    private InnerResponseCallback createCallback(
            @NonNull final Callback<T> callback, boolean decrypt) {

        // The client reports here. Failures are moved to the main thread, while bodies are first
        // converted on the IO scheduler and then delivered on the main thread.
        return new InnerResponseCallback() {
            @Override
            public void onFailure(Throwable t) {
                Maybe.just(t)
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        callback.onFailure(ProxyCall.this, throwable);
                                    }
                                });
            }

            @Override
            public void onResponse(ResponseBody responseBody) {
                Maybe.just(responseBody)
                        .observeOn(IoScheduler.io())
                        .map(
                                new Function<ResponseBody, Object>() {
                                    @Override
                                    public Object apply(ResponseBody response) throws Exception {
                                        Object result;
                                        try {
                                            result = convert(response, decrypt);
                                        } catch (Throwable throwable) {
                                            // Any converter failure is wrapped in a new
                                            // ConvertException. Exceptions.propagate rethrows
                                            // unchecked throwables as they are and wraps checked
                                            // ones in a RuntimeException; either way the stream
                                            // ends in the error consumer below.
                                            throw Exceptions.propagate(
                                                    new ConvertException(throwable));
                                        }
                                        // RxJava does not allow map to return null, so a null
                                        // conversion is turned into an error here instead.
                                        if (result == null) {
                                            throw new ConvertException("response is null");
                                        }
                                        return result;
                                    }
                                })
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                new Consumer<Object>() {
                                    @Override
                                    public void accept(Object t) throws Exception {
                                        if (callback == null) {
                                            return;
                                        }
                                        if (t == null) {
                                            callback.onFailure(
                                                    ProxyCall.this,
                                                    new ConvertException("response is null"));
                                            return;
                                        }
                                        callback.onResponse(ProxyCall.this, (T) t);
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        // Errors reach this consumer after the observeOn above.
                                        // The throwable is still posted to the main thread once
                                        // more before callback.onFailure runs.
                                        Maybe.just(throwable)
                                                .observeOn(MainThreadScheduler.mainThread())
                                                .subscribe(
                                                        new Consumer<Throwable>() {
                                                            @Override
                                                            public void accept(Throwable t)
                                                                    throws Exception {
                                                                if (callback == null) {
                                                                    return;
                                                                }
                                                                callback.onFailure(
                                                                        ProxyCall.this, t);
                                                            }
                                                        });
                                    }
                                });
            }
        };
    }

    private boolean isNetConnected() {
        boolean isNetConnected = false;
        // Any failure, such as a missing context, makes the check report no connection, so the
        // request is refused rather than crashing.
        try {
            ConnectivityManager cm =
                    (ConnectivityManager)
                            AppContextHolder.getContext()
                                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            isNetConnected = (null != info && info.isConnected());
        } catch (Throwable ignored) {
        }
        return isNetConnected;
    }

    private void reset() {
        // pretreatment overwrites the request's parameters with the processed map. Without this
        // restore, a second send would wrap an already wrapped map; for example, extraParamJson
        // would then contain the previous commonParamJson and extraParamJson entries.
        mRequest.resetParams();
        mParams.clear();
    }

    public T convert(ResponseBody response, boolean decrypt) throws ConvertException {
        try {
            // The converter is chosen in ProxyRequest.Builder.build, and the target type is the
            // request's returnType.
            return mRequest.converter().convert(response, mRequest.returnType(), decrypt);
        } catch (ConvertException e) {
            // For JsonSyntaxException causes, the class name, URL and message are logged, then the
            // exception is rethrown unchanged.
            if (e.getCause() instanceof JsonSyntaxException) {
                Analytics.log(
                        e.getCause().getClass().getName()
                                + ": "
                                + mRequest.url()
                                + "\r\n"
                                + e.getCause().getMessage());
            }
            throw e;
        }
    }

    @Override
    public void enqueue(@NonNull Callback<T> cb) {
        if (cb == null) {
            return;
        }
        reset();
        if (!isNetConnected()) {
            // The no-network failure, and any synchronous client failure below, is reported
            // directly on the calling thread, without the main-thread hop used for client results.
            cb.onFailure(this, new IOException("do not have active network"));
            return;
        }
        // Parameters are prepared only after the network check passes. The returned flag tells the
        // converter to decrypt the body exactly when the request was encrypted.
        boolean decrypt = pretreatment();
        try {
            mProxyClient.execute(mRequest, createCallback(cb, decrypt));
        } catch (Exception e) {
            cb.onFailure(this, e);
        }
    }

    @Override
    public T execute() throws IOException, ConvertException {
        reset();
        if (!isNetConnected()) {
            // This IOException is thrown before the try block, so it reaches the caller unwrapped.
            throw new IOException("do not have active network");
        }
        boolean decrypt = pretreatment();
        try {
            ResponseBody response = mProxyClient.execute(mRequest);
            T res = convert(response, decrypt);
            if (res == null) {
                throw new ConvertException("response is null");
            }
            return res;
        } catch (Throwable e) {
            // Every failure inside the try block surfaces as a new ConvertException. This includes
            // an IOException from the client, the converter's own ConvertException and the
            // null-result case.
            throw new ConvertException(e);
        }
    }

    @Override
    public Map<String, String> getRequestParams() {
        // Runs the same preparation as a real send. The result is therefore the processed map (for
        // an encrypted POST, only "body") with a fresh timestamp, and the request's own parameters
        // are left in their processed state until the next reset.
        reset();
        pretreatment();
        // This is the live mParams instance, which the next reset clears.
        return mParams;
    }

    @Override
    public String getUrl() {
        return mRequest.url();
    }

    @Override
    public Call<T> initialize(@NonNull ProxyRequest request) {
        this.mRequest = request;
        return this;
    }

    /**
     * Example: an internal POST with controller "user", method "login", params {name=a} and
     * encrypt()==1 first gathers postController, postMethod, commonParamJson and
     * extraParamJson={"name":"a"}. That whole map is then serialized to JSON, encrypted, and
     * replaced by the single entry body, and the method returns true.
     */
    public boolean pretreatment() {
        boolean encrypted = false;
        try {
            // External requests skip the controller, common and encrypted wrapping entirely and
            // send their raw parameters.
            if (mRequest.isExternalRequest()) {
                // 外部项目接口，直接使用原始参数
                mParams.putAll(mRequest.params());
            } else {
                if (mRequest.method() == ProxyRequest.Method.POST) {
                    // 控制器、方法名放入参数中
                    String postController = mRequest.getPostController();
                    if (!TextUtils.isEmpty(postController)) {
                        mParams.put("postController", postController);
                    }
                    String postMethod = mRequest.getPostMethod();
                    if (!TextUtils.isEmpty(postMethod)) {
                        mParams.put("postMethod", postMethod);
                    }
                    /*
                     * 公共参数
                     */
                    if (!mRequest.isExternalRequest()) {
                        mParams.put("commonParamJson", ParamUtil.getCommonParamJsonStr());
                    }
                    // The caller's own parameters travel as one JSON string, not as separate form
                    // fields.
                    String jsonParams = JsonParser.toJson(mRequest.params());
                    mParams.put("extraParamJson", jsonParams);
                    /*
                     * 加密并打包参数
                     */
                    if (mRequest.encrypt() == 1) {
                        // The builder's default algorithm is 1, so internal POSTs are encrypted
                        // unless encrypt() was set to some other value.
                        encrypted = true;
                        if (!mParams.isEmpty()) {
                            String message = JsonParser.toJson(mParams);
                            String encoded = SecJob.encryptString(message);
                            mParams.clear();
                            mParams.put("body", encoded);
                        } else {
                            mParams.put("body", "");
                        }
                    }
                } else {
                    // GET模式使用原始参数
                    mParams.putAll(mRequest.params());
                }
            }
            // 经过预处理之后，求得最终请求参数，保存起来
            mRequest.params().clear();
            // The request keeps no separate outgoing map, so the processed parameters replace its
            // own; reset() restores the originals from the snapshot taken at construction. Any
            // exception is swallowed, and a failure before this copy leaves the request's
            // parameters as reset() restored them.
            mRequest.params().putAll(mParams);
        } catch (Throwable ignored) {
        }
        // The result is true only when the POST encryption branch was entered. GET and external
        // requests always report false, and their responses are never decrypted.
        return encrypted;
    }
}
