/*
 * Turns a ProxyRequest into an OkHttp request and runs it either synchronously or on OkHttp's
 * dispatcher, handing back the response as a ProxyResponseBody. buildRequest picks POST or GET
 * from method(), buildRequestBody picks form, JSON or multipart from contentType(), and caller
 * headers are applied last. One OkHttpClient, built once with a logging interceptor and a
 * ProxyCookieJar, serves every call, so cookies saved from one response are sent on later matching
 * requests.
 */
package com.sdk.adsdk.http.wrap;

import android.net.Uri;
import android.text.TextUtils;

import com.sdk.adsdk.http.ProxyClient;
import com.sdk.adsdk.http.ProxyRequest;
import com.sdk.adsdk.http.ResponseBody;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : Okhttp3.0具体的实现
 * </pre>
 */

public class OkHttp3Client implements ProxyClient {

    public static final MediaType JSON_CONTENT_TYPE = MediaType.parse("application/json; charset=utf-8");

    private OkHttpClient mClient;

    /**
     * Debug mode logs full request and response bodies; otherwise the interceptor logs nothing.
     */
    public OkHttp3Client(boolean isDebugOption) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(isDebugOption
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(logging);
        builder.cookieJar(new ProxyCookieJar());
        mClient = builder.build();
    }

    @Override
    public ResponseBody execute(ProxyRequest proxyRequest) throws IOException {
        Request request = buildRequest(proxyRequest);
        Response response = mClient.newCall(request).execute();
        // The body is returned unread, so the caller owns it and must close it to release the
        // connection.
        return new ProxyResponseBody(response.body(), response.headers());
    }

    @Override
    public void execute(ProxyRequest proxyRequest, final InnerResponseCallback callback) {
        Request request = buildRequest(proxyRequest);
        mClient.newCall(request).enqueue(createCallback(callback));
    }

    private Request buildRequest(ProxyRequest request) {
        Request.Builder builder = new Request.Builder();
        // Method 0 sends a POST with parameters in the body and the URL unchanged; any other value
        // sends a GET with parameters appended by assembleUrl.
        if (request.method() == 0) {
            builder.post(buildRequestBody(request)).url(request.url());
        } else {
            builder.get().url(assembleUrl(request));
        }
        //user header
        if (request.getHeader() != null) {
            for (Map.Entry<String, String> item : request.getHeader().entrySet()) {
                if (item != null) {
                    if (checkHeaderNameAndValue(item.getKey(), item.getValue())) {
                        // Removing first makes a caller header replace any earlier value with the
                        // same name instead of adding a second line.
                        builder.removeHeader(item.getKey()).addHeader(item.getKey(), item.getValue());
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * Accepts a header only if name and value are non-empty and every character lies between 0x20
     * and 0x7E; a value containing é (0xE9) or a tab (0x09) is rejected, and that header is
     * dropped without error.
     */
    private boolean checkHeaderNameAndValue(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        //[\u0020-\u007E] 间所有ascll
        int len = key.length();
        for (int i = 0; i < len; i++) {
            char c = key.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                return false;
            }
        }
        len = value.length();
        for (int i = 0; i < len; i++) {
            char c = value.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                return false;
            }
        }
        return true;
    }

    private RequestBody buildRequestBody(ProxyRequest request) {
        //普通post
        if (request.contentType() == 0) {
            // Content type 0 builds a URL-encoded form; entries with a null key or value are
            // skipped.
            FormBody.Builder formBuilder = new FormBody.Builder();
            // 添加各种post参数
            if (request.params() != null) {
                for (Map.Entry<String, String> item : request.params().entrySet()) {
                    if (item != null) {
                        if (item.getKey() != null && item.getValue() != null) {
                            formBuilder.add(item.getKey(), item.getValue());
                        }
                    }
                }
            }
            return formBuilder.build();
            //post json
        } else if (2 == request.contentType()) {
            // Content type 2 sends getPostJson() as the body, labelled UTF-8 JSON.
            return RequestBody.create(JSON_CONTENT_TYPE, request.getPostJson());
            //文件上传
        } else {
            // Every other content type builds a multipart form carrying both the parameters and
            // the files.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            //添加参数
            if (request.params() != null) {
                for (Map.Entry<String, String> item : request.params().entrySet()) {
                    if (item != null) {
                        if (item.getKey() != null && item.getValue() != null) {
                            builder.addFormDataPart(item.getKey(), item.getValue());
                        }
                    }
                }
            }
            //文件上传
            if (request.uploads() != null) {
                for (Map.Entry<String, List<File>> item : request.uploads().entrySet()) {
                    if (item != null) {
                        if (item.getKey() != null && item.getValue() != null) {
                            // Each file becomes its own part under the map key, named by its file
                            // name and typed application/zip whatever it holds; several files
                            // under one key give several parts sharing that field name.
                            for (File file : item.getValue()) {
                                MediaType mediaType = MediaType.parse("application/zip");
                                RequestBody fileBody = RequestBody.create(mediaType, file);
                                builder.addFormDataPart(item.getKey(), file.getName(), fileBody);
                            }
                        }
                    }
                }
            }
            return builder.build();
        }
    }

    private Callback createCallback(final InnerResponseCallback callback) {
        return new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback != null) {
                    callback.onResponse(new ProxyResponseBody(response.body(), response.headers()));
                } else {
                    // With no callback nobody reads the body, so the response is closed here to
                    // free the connection; failures are dropped in that case.
                    response.close();
                }
            }
        };
    }

    public String assembleUrl(ProxyRequest request) {
        // Any '?' in the URL means a query already exists, so parameters are joined with '&'
        // instead of starting a new query.
        int pos = request.url().lastIndexOf("?");
        StringBuilder sbUrl = new StringBuilder(request.url());
        if (pos < 0) {
            sbUrl.append('?');
        } else {
            sbUrl.append('&');
        }
        // 添加各种参数
        int len = request.params().size();
        int count = 0;
        for (Map.Entry<String, String> item : request.params().entrySet()) {
            sbUrl.append(Uri.encode(item.getKey()));
            sbUrl.append("=");
            sbUrl.append(Uri.encode(item.getValue()));
            // The counter prevents a trailing '&': base /list with a=1 then b='x y' becomes
            // /list?a=1&b=x%20y; with no parameters the URL ends in a bare '?' or '&'.
            if (++count != len) {
                sbUrl.append('&');
            }
        }
        return sbUrl.toString();
    }
}
