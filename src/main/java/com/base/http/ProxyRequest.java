/*
 * Holds everything needed for one HTTP call and creates the Call that executes it. Builder
 * collects parameters, uploads, headers, method, encryption choice, URL and return type. Its
 * build() picks a default converter and freezes these values into a ProxyRequest. The constructor
 * snapshots the parameters so that resetParams can undo the rewriting ProxyCall.pretreatment
 * performs before every send. build() on the request then creates a Call and binds this request to
 * it.
 */
package com.base.http;

import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ProxyRequest {

    /**
     * These are the values that method() returns. Because the builder's int default is 0, a
     * request is a POST unless method(GET) is set.
     */
    public class Method {
        /** post请求 */
        public static final int POST = 0;
        /** get请求 */
        public static final int GET = 1;
    }

    public class ContentType {
        /** 表单上传模式 */
        public static final int FORM = 0;
        /** 多部分上传模式 */
        public static final int MULTI_PART = 1;
        /** post json串 */
        public static final int POST_JSON = 2;
    }

    private final Map<String, String> mParams;
    private final Map<String, String> mHeader;
    private final Map<String, List<File>> mUploadFiles;
    /**
     * This is a copy of the parameters as they were when the request was built. It is never
     * changed afterwards and is the source resetParams restores from.
     */
    private final Map<String, String> mSavedParams;
    private final int mMethod;
    private final int mContentType;
    private final int mAlgorithm;
    private final String mUrl;
    private final String mPostController;
    private final String mPostMethod;
    private final String mPostJson;
    private final Class<?> mReturnClazz;
    private final Type mReturnType;
    private final Converter mConverter;
    private final boolean mExternalRequest;

    public ProxyRequest(Builder builder) {
        this.mAlgorithm = builder.mAlgorithm;
        this.mUrl = builder.mUrl;
        this.mMethod = builder.mMethod;
        this.mReturnType = builder.mReturnType;
        this.mReturnClazz = builder.mReturnClazz;
        this.mConverter = builder.mConverter;
        // The builder's map is shared, not copied, so later param calls on the same builder would
        // also change this request's parameters.
        this.mParams = builder.mParams;
        this.mUploadFiles = builder.mUploadFiles;
        this.mContentType = builder.mContentType;
        this.mExternalRequest = builder.mExternalRequest;
        this.mSavedParams = new HashMap<>();
        this.mSavedParams.putAll(mParams);
        this.mHeader = builder.mHeader;
        this.mPostJson = builder.mPostJson;

        this.mPostController = builder.mPostController;
        this.mPostMethod = builder.mPostMethod;
    }

    public int contentType() {
        return mContentType;
    }

    public Converter converter() {
        return mConverter;
    }

    public int encrypt() {
        return mAlgorithm;
    }

    public Map<String, String> getHeader() {
        return mHeader;
    }

    public String getPostController() {
        return mPostController;
    }

    public String getPostJson() {
        return mPostJson;
    }

    public String getPostMethod() {
        return mPostMethod;
    }

    public boolean isExternalRequest() {
        return mExternalRequest;
    }

    public int method() {
        return mMethod;
    }

    public Map<String, String> params() {
        return mParams;
    }

    public void resetParams() {
        // The map is cleared and refilled in place, so every holder of the params() reference sees
        // the restored values.
        mParams.clear();
        mParams.putAll(mSavedParams);
    }

    public Class<?> returnClass() {
        return mReturnClazz;
    }

    public Type returnType() {
        return mReturnType;
    }

    public Map<String, List<File>> uploads() {
        return mUploadFiles;
    }

    public String url() {
        return mUrl;
    }

    public Call<?> build() {
        /*
        返回类型不是接口时，尝试实例化为自定义的Call，失败则使用ProxyCall
         */
        Call<?> call;
        // returnClass must be set before this call, because a null class throws here. Interfaces,
        // including Call itself, always get a ProxyCall.
        if (mReturnClazz.isInterface()) {
            call = new ProxyCall();
        } else {
            try {
                // A concrete return class is used only if it has an accessible no-argument
                // constructor and implements Call. Any failure to instantiate or cast falls back
                // to ProxyCall.
                return ((Call<?>) mReturnClazz.newInstance()).initialize(this);
            } catch (Throwable e) {
                call = new ProxyCall();
            }
        }
        return call.initialize(this);
    }

    public static class Builder {
        /** 需要传递的参数 */
        private Map<String, String> mParams;

        /** 需要上传的文件 */
        private Map<String, List<File>> mUploadFiles;

        /** 额外的请求头 */
        private Map<String, String> mHeader;

        /** 请求方法：POST或者GET */
        protected int mMethod;
        /** 请求内容模式：表单上传或者多部分上传 */
        private int mContentType = ContentType.FORM;
        /** 请求参数加密方式 */
        private int mAlgorithm = 1;
        /** 请求url */
        private String mUrl;
        /** Post请求类别 */
        private String mPostController;
        /** post请求方法 */
        private String mPostMethod;
        /** post json串 */
        private String mPostJson;
        /** 返回的类型 */
        private Type mReturnType;
        /** 返回的Clazz类型 */
        private Class<?> mReturnClazz;
        /** 响应转换器 */
        private Converter mConverter;
        /** 是否访问外部项目接口 */
        private boolean mExternalRequest = false;

        /**
         * The parameter and upload maps start empty, and the header map stays null until header()
         * is called. The encryption algorithm defaults to 1, which ProxyCall treats as "encrypt
         * internal POST parameters".
         */
        public Builder() {
            mParams = new HashMap<String, String>();
            mUploadFiles = new HashMap<>();
        }

        public ProxyRequest build() {
            if (mConverter == null) {
                // An explicitly set converter always wins. Otherwise a ResponseBody return type
                // gets the body unchanged, a String type gets StringConverter, and any other type
                // is parsed as JSON by GsonConverter.
                if (ResponseBody.class.equals(mReturnType)) {
                    mConverter = new ResponseBodyConverter();
                } else if (String.class.equals(mReturnType)) {
                    mConverter = new StringConverter();
                } else {
                    mConverter = new GsonConverter();
                }
            }
            return new ProxyRequest(this);
        }

        public Builder contentType(int contentType) {
            this.mContentType = contentType;
            return this;
        }

        public Builder converter(Converter converter) {
            this.mConverter = converter;
            return this;
        }

        public Builder encrypt(int algorithm) {
            this.mAlgorithm = algorithm;
            return this;
        }

        public Builder header(Map<String, String> header) {
            // This replaces the header map by reference; earlier headers are not merged.
            this.mHeader = header;
            return this;
        }

        public Builder method(int method) {
            this.mMethod = method;
            return this;
        }

        public Builder param(String key, Object object) {
            // An empty key or a null value is silently dropped. Repeating a key overwrites its
            // earlier value within the same map.
            if (!TextUtils.isEmpty(key) && object != null) {
                // A File becomes a one-element upload list and a list of Files is uploaded as it
                // is; any other list is sent in its string form.
                if (object instanceof File) {
                    List<File> fileList = new ArrayList<>();
                    fileList.add((File) object);
                    this.mUploadFiles.put(key, fileList);
                } else if (object instanceof List && isFileList((List<?>) object)) {
                    List<File> fileList = (List<File>) object;
                    this.mUploadFiles.put(key, fileList);
                } else {
                    this.mParams.put(key, String.valueOf(object));
                }
            }
            return this;
        }

        private static boolean isFileList(List<?> list) {
            for (Object item : list) {
                // A null element is not a File, so any list containing null is treated as a plain
                // parameter.
                if (!(item instanceof File)) {
                    return false;
                }
            }
            return true;
        }

        public Builder paramMap(Map<String, String> map) {
            if (map != null) {
                for (Map.Entry<String, String> el : map.entrySet()) {
                    // Each entry goes through param, so entries with null values are skipped,
                    // while empty strings are kept.
                    param(el.getKey(), el.getValue());
                }
            }
            return this;
        }

        public Builder postController(String postController) {
            this.mPostController = postController;
            return this;
        }

        public Builder postJson(String jsonStr) {
            this.mPostJson = jsonStr;
            return this;
        }

        public Builder postMethod(String postMethod) {
            this.mPostMethod = postMethod;
            return this;
        }

        public Builder returnClass(Class<?> returnClazz) {
            this.mReturnClazz = returnClazz;
            return this;
        }

        public Builder returnType(Type type) {
            this.mReturnType = type;
            return this;
        }

        public Builder setExternalRequest(boolean externalRequest) {
            this.mExternalRequest = externalRequest;
            return this;
        }

        public Builder url(String url) {
            this.mUrl = url;
            return this;
        }
    }
}
