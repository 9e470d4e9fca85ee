/*
 * Carries out ProxyRequest calls over OkHttp, either blocking or queued with a callback. Both
 * paths build an OkHttp Request in buildRequest, which picks POST or GET from method(), builds the
 * body with buildRequestBody or folds params into the URL with assembleUrl, then adds headers.
 * Responses come back as ProxyResponseBody. Each client owns one OkHttpClient with its own
 * in-memory ProxyCookieJar, so cookies are shared across calls on one instance but not between
 * instances.
 */
package com.base.http.wrap;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.base.http.ProxyClient;
import com.base.http.ProxyRequest;
import com.base.http.ResponseBody;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttp3Client implements ProxyClient {

    final public static MediaType JSON_CONTENT_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built once in the constructor and reused for every call, so its cookie jar and logging apply
     * to all requests.
     */
    private OkHttpClient mClient;

    public OkHttp3Client(boolean debug) {
        // proxy http请求客户端构建
        // 在此处添加log拦截器，根据debug决定日志级别
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies; NONE makes the interceptor a pass-through.
        logging.setLevel(debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(logging);
        // A fresh jar per client, so cookies live only in memory.
        builder.cookieJar(new ProxyCookieJar());
        mClient = builder.build();
    }

    /**
     * 通过代理请求{@link ProxyRequest}
     * 构建okhttp3请求 {@link Request}
     * @param request 代理请求
     * @return okhttp3 请求
     */
    private Request buildRequest(@NonNull ProxyRequest request) {
        final Request.Builder builder = new Request.Builder();
        // method() 0 selects POST with a body built from the request; any other value is sent as
        // GET with params appended to the URL.
        if (request.method() == 0) {  // post
            // 请求实体
            RequestBody body = buildRequestBody(request);
            builder.post(body).url(request.url());
        } else { // get
            // url与参数藕合
            builder.get().url(assembleUrl(request));
        }
        if (request.getHeader() != null) {
            for (Map.Entry<String, String> entry : request.getHeader().entrySet()) {
                // Null entries and pairs failing checkHeaderNameAndValue are skipped silently;
                // removeHeader before addHeader leaves one value per name.
                if (entry != null && checkHeaderNameAndValue(entry.getKey(), entry.getValue())) builder.removeHeader(entry.getKey())
                        .addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * 构建请求内容
     * 上传文件 / 字符串
     * @param request 构建请求
     * @return 请求实体接口
     * */
    private RequestBody buildRequestBody(ProxyRequest request) {
        // url => body
        if (request.contentType() == 0) {
            // contentType() 0 gives a URL-encoded form of the params; 2 sends getPostJson as JSON;
            // every other value builds a multipart form.
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (request.params() != null) {
                for (Map.Entry<String, String> entry : request.params().entrySet()) {
                    // Entries with a null key or value are left out rather than passed to the
                    // builder.
                    if (entry != null && entry.getKey() != null && entry.getValue() != null)
                        formBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            return formBuilder.build();
        } else if (2 == request.contentType()) {
            // json body
            return RequestBody.create(JSON_CONTENT_TYPE, request.getPostJson());
        } else {
            // 文件上传
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Plain params become text parts, with the same null filtering as the form branch.
            if (request.params() != null) {
                for (Map.Entry<String, String> entry : request.params().entrySet()) {
                    if (entry != null && entry.getKey() != null && entry.getValue() != null)
                        multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            // 上传文件键值对
            if (request.uploads() != null) {
                for (Map.Entry<String, List<File>> entry : request.uploads().entrySet()) {
                    // Each file under a key becomes its own part with that key, so one key can
                    // carry several files.
                    if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                        for (File file : entry.getValue()) {
                            // Every file part is labelled application/zip and named after the
                            // file, whatever its contents.
                            multipartBuilder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/zip"), file));
                        }
                    }
                }
            }
            return multipartBuilder.build();
        }
    }

    /**
     * Accepts only non-empty names and values whose characters all lie from 0x20 to 0x7e; a tab,
     * newline or a non-ASCII letter such as é rejects the pair.
     */
    private boolean checkHeaderNameAndValue(String name, String value) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) return false;
        int length = name.length();
        for (int index = 0; index < length; index++) {
            char c = name.charAt(index);
            if (c <= '\u001f' || c >= '\u007f') return false;
        }
        length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') return false;
        }
        return true;
    }

    /**
     * 生成 okhttp3 异步请求回调
     * @param callback 内部使用请求回调
     * @return okhttp3 异步请求回调
     */
    @NonNull
    private Callback createCallback(@NonNull InnerResponseCallback callback) {
        // Adapts OkHttp's callback to InnerResponseCallback; both methods run on OkHttp's
        // dispatcher threads, not the caller's.
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is handed over unread; the receiver must read or close it to free the
                // connection.
                if (callback != null)
                    callback.onResponse(new ProxyResponseBody(response.body(), response.headers()));
            }
        };
    }

    /**
     * GET请求 拼接url 和参数
     * eg.
     * 1. url 已含 ? 时 追加参数 c=d
     * => 以 &c=d 追加
     * 2. url 不含 ? 时 追加参数 c=d
     * => 以 ?c=d 追加
     * @param request 请求
     * @return 拼接后url
     */
    public String assembleUrl(ProxyRequest request) {
        // Example: "/list" with {c=d} becomes "/list?c=d"; "/list?x=1" becomes "/list?x=1&c=d".
        // Keys and values are percent-encoded, and empty params leave a trailing '?' or '&'.
        int index = request.url().lastIndexOf("?");
        StringBuilder builder = new StringBuilder(request.url());
        if (index < 0) {
            builder.append('?');
        } else {
            builder.append('&');
        }
        // Counting entries puts '&' only between pairs, never after the last one.
        int size = request.params().size();
        int count = 0;
        for (Map.Entry<String, String> entry : request.params().entrySet()) {
            builder.append(Uri.encode(entry.getKey()));
            builder.append("=");
            builder.append(Uri.encode(entry.getValue()));
            if (++count != size) {
                builder.append('&');
            }
        }
        return builder.toString();
    }

    /**
     * {@link ProxyClient#execute(ProxyRequest)}
     * @param request 请求
     * @return 响应
     */
    @Override
    public ResponseBody execute(@NonNull ProxyRequest request) throws IOException {
        // Any HTTP status returns normally; only transport failures throw IOException, and the
        // caller must close the returned body.
        Request okRequest = buildRequest(request);
        Response response = mClient.newCall(okRequest)
                .execute();
        return new ProxyResponseBody(response.body(), response.headers());
    }

    /**
     * {@link ProxyClient#execute(ProxyRequest, InnerResponseCallback)}
     * @param request 代理请求
     * @param callback 代理请求回调
     */
    @Override
    public void execute(@NonNull ProxyRequest request,
                        @NonNull InnerResponseCallback callback) {
        // Returns at once; the outcome arrives later through the callback.
        Request okRequest = buildRequest(request);
        mClient.newCall(okRequest).enqueue(createCallback(callback));
    }

}
