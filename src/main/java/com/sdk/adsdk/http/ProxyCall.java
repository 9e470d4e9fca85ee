/*
 * Sends one ProxyRequest through a ProxyClient, either synchronously with execute or
 * asynchronously with enqueue. Both paths take the same steps: reset restores the request's
 * parameters, a connectivity check fails early, pretreatment rewrites the parameters and reports
 * whether the answer is encrypted, and the request's converter turns the body into T. A null
 * result counts as a failure in both paths.
 */
package com.sdk.adsdk.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.sdk.adsdk.http.exception.ConvertException;
import com.sdk.adsdk.http.security.SecJob;
import com.sdk.adsdk.http.wrap.InnerResponseCallback;

import java.io.IOException;
import java.util.Map;

import appbase.AppContextHolder;
import app.util2.JsonParser;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The ad SDK's call: the same protocol as the app's (controller, method, common parameters and
 * the caller's parameters as JSON, encrypted into one body field when the request asks for it),
 * with the SDK's own common parameters. Each send restores the request's original parameters
 * first, so a call can be sent again. Results reach the callback on the main thread.
 */
public class ProxyCall<T> implements Call<T> {

    /**
     * The working copy of the parameters to send. reset empties it, and pretreatment fills it and
     * copies it back into the request.
     */
    protected Map<String, String> mParams = new ArrayMap<>();
    protected ProxyRequest mRequest;
    /**
     * Each call gets its own client from the factory.
     */
    protected ProxyClient mProxyClient = ProxyClientFactory.createOkHttp3Client();

    @SuppressLint("CheckResult")
    private InnerResponseCallback createCallback(final Callback<T> callback, final boolean decrypt) {
        final Consumer<Throwable> failure = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                callback.onFailure(ProxyCall.this, throwable);
            }
        };
        return new InnerResponseCallback() {
            @Override
            public void onResponse(ResponseBody body) {
                // The body is converted on an io thread, where a null result becomes a
                // ConvertException. Results and errors then both pass through the main-thread hop
                // before they reach callback.
                Maybe.just(body)
                        .observeOn(Schedulers.io())
                        .map(new Function<ResponseBody, T>() {
                            @Override
                            public T apply(ResponseBody response) throws Exception {
                                T result = convert(response, decrypt);
                                if (result == null) {
                                    throw new ConvertException("response is null");
                                }
                                return result;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<T>() {
                            @Override
                            public void accept(T result) {
                                callback.onResponse(ProxyCall.this, result);
                            }
                        }, failure);
            }

            @Override
            public void onFailure(Throwable e) {
                // Transport failures are also moved to the main thread before callback.onFailure
                // runs.
                Maybe.just(e).observeOn(AndroidSchedulers.mainThread()).subscribe(failure);
            }
        };
    }

    private boolean isNetConnected() {
        // Any error while reading connectivity counts as having no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private void reset() {
        // Restoring the request's parameters before each send undoes the previous pretreatment,
        // which replaced them with the rewritten set.
        mRequest.resetParams();
        mParams.clear();
    }

    /**
     * Hands the body to the request's converter with its return type; decrypt is the value that
     * pretreatment returned.
     */
    public T convert(ResponseBody response, boolean decrypt) throws ConvertException {
        return mRequest.converter().convert(response, mRequest.returnType(), decrypt);
    }

    @Override
    public void enqueue(Callback<T> callback) {
        // A null callback sends nothing at all.
        if (callback == null) {
            return;
        }
        reset();
        if (!isNetConnected()) {
            // This failure, and the one from a client call that throws, reach callback directly on
            // the caller's thread rather than through the main-thread hop used for responses.
            callback.onFailure(this, new IOException("do not have active network"));
            return;
        }
        // pretreatment runs after the network check, so an offline call leaves the request's
        // parameters restored but not rewritten.
        boolean decrypt = pretreatment();
        try {
            mProxyClient.execute(mRequest, createCallback(callback, decrypt));
        } catch (Exception e) {
            callback.onFailure(this, e);
        }
    }

    @Override
    public T execute() throws IOException, ConvertException {
        reset();
        if (!isNetConnected()) {
            throw new IOException("do not have active network");
        }
        boolean decrypt = pretreatment();
        try {
            T result = convert(mProxyClient.execute(mRequest), decrypt);
            if (result == null) {
                throw new ConvertException("response is null");
            }
            return result;
        } catch (Throwable e) {
            // Every error after the network check, even an IOException from the client, surfaces
            // as a ConvertException that wraps it; an offline call throws IOException.
            throw new ConvertException(e);
        }
    }

    @Override
    public Map<String, String> getRequestParams() {
        // Runs the same preparation as a send, so the map returned is what would be sent, and the
        // request's own parameters are rewritten as well.
        reset();
        pretreatment();
        return mParams;
    }

    @Override
    public String getUrl() {
        return mRequest.url();
    }

    @Override
    public Call<T> initialize(ProxyRequest request) {
        // Must be called before any send, since the other methods read mRequest.
        mRequest = request;
        return this;
    }

    /**
     * Builds the parameters to send and writes them back into the request. Returns true only for
     * an encrypted POST to the SDK's own server, whose answer then needs decrypting.
     */
    public boolean pretreatment() {
        boolean encrypted = false;
        try {
            // External requests and non-POST requests send the caller's parameters unchanged.
            if (mRequest.isExternalRequest() || mRequest.method() != ProxyRequest.Method.POST) {
                mParams.putAll(mRequest.params());
            } else {
                if (!TextUtils.isEmpty(mRequest.getPostController())) {
                    mParams.put("postController", mRequest.getPostController());
                }
                if (!TextUtils.isEmpty(mRequest.getPostMethod())) {
                    mParams.put("postMethod", mRequest.getPostMethod());
                }
                // For a POST to the SDK's server with params a=1, the map holds postController and
                // postMethod when they are set, then commonParamJson, then extraParamJson holding
                // a=1 as JSON.
                mParams.put("commonParamJson", ParamUtil.getCommonParamJsonStr());
                mParams.put("extraParamJson", JsonParser.toJson(mRequest.params()));
                if (mRequest.encrypt() == SecJob.SALT_BASE64) {
                    encrypted = true;
                    // With SALT_BASE64, the whole map is turned into JSON, encrypted, and replaced
                    // by a single body field.
                    String encoded = SecJob.encryptString(JsonParser.toJson(mParams));
                    mParams.clear();
                    mParams.put("body", encoded);
                }
            }
            // The request now carries exactly the parameters to send, until the next reset
            // restores the originals.
            mRequest.params().clear();
            mRequest.params().putAll(mParams);
        } catch (Throwable ignored) {
        }
        return encrypted;
    }
}
