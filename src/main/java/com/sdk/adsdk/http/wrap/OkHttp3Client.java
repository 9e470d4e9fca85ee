package com.sdk.adsdk.http.wrap;

import android.text.TextUtils;

import com.sdk.adsdk.http.ProxyClient;
import com.sdk.adsdk.http.ProxyRequest;
import com.sdk.adsdk.http.ResponseBody;

import fc.a0_2;
import fc.b0_2;
import fc.d0_2;
import fc.e0_2;
import fc.e_2;
import fc.f0_2;
import fc.f_2;
import fc.u_2;
import fc.z_2;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import sc.a_2;

/**
 * <pre>
 *     desc   : Okhttp3.0具体的实现
 * </pre>
 */

public class OkHttp3Client implements ProxyClient {

    public static final z_2 JSON_CONTENT_TYPE = z_2.f("application/json; charset=utf-8");

    private b0_2 mClient;

    /**
     * isDebugOption selects logging level BODY when true, NONE otherwise. Each client receives its
     * own ProxyCookieJar, so cookies are not shared between instances.
     */
    public OkHttp3Client(boolean isDebugOption) {
        b0_2.a_2 builder = new b0_2.a_2();
        a_2 logging = new a_2();
        logging.d(isDebugOption ? a_2.a_3.BODY : a_2.a_3.NONE);
        builder.a(logging);
        builder.e(new ProxyCookieJar());
        mClient = builder.c();
    }

    /**
     * Blocking call; the returned body wraps the open response and should be closed when done.
     */
    @Override
    public ResponseBody execute(ProxyRequest proxyRequest) throws IOException {
        d0_2 request = buildRequest(proxyRequest);
        f0_2 response = mClient.t(request).execute();
        return new ProxyResponseBody(response.e(), response.Q());
    }

    @Override
    public void execute(ProxyRequest proxyRequest, final InnerResponseCallback callback) {
        d0_2 request = buildRequest(proxyRequest);
        mClient.t(request).T(createCallback(callback));
    }

    private d0_2 buildRequest(ProxyRequest request) {
        d0_2.a_2 builder = new d0_2.a_2();
        // Method 0 sends a body to the bare URL. Any other value sends no body and puts params
        // into the query string through assembleUrl.
        if (request.method() == 0) {
            builder.i(buildRequestBody(request)).p(request.url());
        } else {
            builder.c().p(assembleUrl(request));
        }
        //user header
        if (request.getHeader() != null) {
            for (Map.Entry<String, String> item : request.getHeader().entrySet()) {
                if (item != null) {
                    if (checkHeaderNameAndValue(item.getKey(), item.getValue())) {
                        // Entries failing the ASCII check are skipped silently rather than failing
                        // the request.
                        builder.j(item.getKey()).a(item.getKey(), item.getValue());
                    }
                }
            }
        }
        return builder.b();
    }

    /**
     * Accepts only non-empty names and values made of characters 0x20 to 0x7E. For example, a
     * value containing a tab or any non-ASCII letter is rejected.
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

    private e0_2 buildRequestBody(ProxyRequest request) {
        //普通post
        if (request.contentType() == 0) {
            u_2.a_2 formBuilder = new u_2.a_2();
            // 添加各种post参数
            if (request.params() != null) {
                for (Map.Entry<String, String> item : request.params().entrySet()) {
                    if (item != null) {
                        // Pairs with a null key or value are dropped rather than sent.
                        if (item.getKey() != null && item.getValue() != null) {
                            formBuilder.a(item.getKey(), item.getValue());
                        }
                    }
                }
            }
            return formBuilder.b();
            //post json
        } else if (2 == request.contentType()) {
            return e0_2.d(JSON_CONTENT_TYPE, request.getPostJson());
            //文件上传
        } else {
            a0_2.a_2 builder = new a0_2.a_2().e(a0_2.l);
            //添加参数
            if (request.params() != null) {
                for (Map.Entry<String, String> item : request.params().entrySet()) {
                    if (item != null) {
                        if (item.getKey() != null && item.getValue() != null) {
                            builder.a(item.getKey(), item.getValue());
                        }
                    }
                }
            }
            //文件上传
            if (request.uploads() != null) {
                for (Map.Entry<String, List<File>> item : request.uploads().entrySet()) {
                    if (item != null) {
                        if (item.getKey() != null && item.getValue() != null) {
                            for (File file : item.getValue()) {
                                // Every uploaded file is labelled application/zip, whatever its
                                // actual contents.
                                z_2 mediaType = z_2.f("application/zip");
                                e0_2 fileBody = e0_2.c(mediaType, file);
                                // One part per file, so a key holding several files repeats the
                                // same field name.
                                builder.b(item.getKey(), file.getName(), fileBody);
                            }
                        }
                    }
                }
            }
            return builder.d();
        }
    }

    /**
     * A null callback is allowed; results are then discarded.
     */
    private f_2 createCallback(final InnerResponseCallback callback) {
        return new f_2() {

            @Override
            public void onFailure(e_2 call, IOException e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(e_2 call, f0_2 response) throws IOException {
                if (callback != null) {
                    callback.onResponse(new ProxyResponseBody(response.e(), response.Q()));
                }
            }
        };
    }

    /**
     * Appends params after '?', or after '&' if the URL already contains '?'. For example, "a?x=1"
     * with params {y=2, z=3} gives "a?x=1&y=2&z=3". params must be non-null. Empty params leave a
     * bare separator, so "a" becomes "a?".
     */
    public String assembleUrl(ProxyRequest request) {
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
            sbUrl.append(item.getKey());
            sbUrl.append("=");
            sbUrl.append(item.getValue());
            // Separator only between pairs, so no '&' follows the last pair.
            if (++count != len) {
                sbUrl.append('&');
            }
        }
        return sbUrl.toString();
    }
}
