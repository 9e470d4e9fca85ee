/*
 * Holds everything needed to send one HTTP request, filled in through the Builder and then turned
 * into a Call by build(). The Builder sorts each parameter into plain string params or file
 * uploads and chooses a default Converter from the return type. The request keeps the Builder's
 * maps by reference and snapshots the params so resetParams can restore them after they are
 * changed.
 */
package com.sdk.adsdk.http;

import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ProxyRequest {

    private final Map<String, List<File>> mUploadFiles;
    private final Converter mConverter;
    private final int mMethod;
    private final int mContentType;
    private final String mUrl;
    private final Map<String, String> mParams;
    private final String mPostJson;
    private final String mPostController;
    private final String mPostMethod;
    private final Map<String, String> mHeader;
    /**
     * Copy of mParams taken at construction, used by resetParams as the restore point.
     */
    private final Map<String, String> mSavedParams;
    private final Type mReturnType;
    private final Class<?> mReturnClazz;
    private final int mAlgorithm;
    private final boolean mExternalRequest;

    public ProxyRequest(Builder builder) {
        this.mAlgorithm = builder.mAlgorithm;
        this.mUrl = builder.mUrl;
        this.mMethod = builder.mMethod;
        this.mReturnType = builder.mReturnType;
        this.mReturnClazz = builder.mReturnClazz;
        this.mConverter = builder.mConverter;
        // The params, uploads and header maps are the Builder's own instances, not copies, so
        // later changes through the Builder show up here too.
        this.mParams = builder.mParams;
        this.mUploadFiles = builder.mUploadFiles;
        this.mContentType = builder.mContentType;
        mExternalRequest = builder.mExternalRequest;
        mSavedParams = new HashMap<>();
        mSavedParams.putAll(mParams);
        mHeader = builder.mHeader;
        mPostJson = builder.mPostJson;
        mPostController = builder.mPostController;
        mPostMethod = builder.mPostMethod;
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

    /**
     * Restores params to their state at construction: if {a=1} later gains b=2, a reset leaves
     * {a=1}. It mutates the shared map in place.
     */
    public void resetParams() {
        mParams.clear();
        mParams.putAll(mSavedParams);
    }

    public Class<?> returnClass() {
        return mReturnClazz;
    }

    @SuppressWarnings("unused")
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

        // returnClass must be set before build, since isInterface runs outside the try. A concrete
        // class is instantiated through its no-argument constructor and used as the Call; any
        // failure, such as a missing constructor or a class that isn't a Call, falls back to
        // ProxyCall.
        if (!mReturnClazz.isInterface()) {

            try {
                Call<?> productCall = (Call<?>) mReturnClazz.newInstance();

                return productCall.initialize(this);

            } catch (Throwable t) {
                // fall back to the default call implementation
            }
        }

        // ProxyCall is the default when the return class is an interface or could not be used.
        Call<?> call = new ProxyCall();

        return call.initialize(this);
    }

    public static class Builder {

        private Converter mConverter;
        private Map<String, String> mHeader;
        private Class<?> mReturnClazz;
        private Type mReturnType;
        protected int mMethod;
        private String mPostJson;
        private String mPostController;
        private String mPostMethod;
        private String mUrl;
        //内容格式
        private int mContentType = 0;
        /**
         * Algorithm defaults to 1; mMethod is left at 0, which is Method.POST.
         */
        private int mAlgorithm = 1;
        private boolean mExternalRequest = false;
        private Map<String, List<File>> mUploadFiles = new HashMap<>();
        private Map<String, String> mParams = new HashMap<>();

        public Builder contentType(int contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder converter(Converter converter) {
            mConverter = converter;
            return this;
        }

        public Builder encrypt(int algorithm) {
            mAlgorithm = algorithm;
            return this;
        }

        public Builder header(Map<String, String> headers) {
            mHeader = headers;
            return this;
        }

        public Builder method(int method) {
            mMethod = method;
            return this;
        }

        public Builder param(String key, Object param) {

            // An empty key or null value is ignored. A File becomes a one-element upload list; a
            // List whose non-null items are all Files is stored as the upload list as it is;
            // anything else is stored as String.valueOf, so Integer 5 becomes "5". A repeated key
            // replaces the earlier entry in the same map.
            if (!TextUtils.isEmpty(key) && null != param) {

                if (param instanceof File) {
                    List<File> fileList = new ArrayList<>();

                    fileList.add((File) param);

                    mUploadFiles.put(key, fileList);

                } else if (param instanceof List && isFileList((List<?>) param)) {

                    List<File> uploads = (List<File>) param;

                    mUploadFiles.put(key, uploads);

                } else {

                    mParams.put(key, String.valueOf(param));
                }
            }
            return this;
        }

        /**
         * Null items are skipped, so an empty list or one holding only nulls counts as a file list
         * and goes to uploads, not params.
         */
        private static boolean isFileList(List<?> list) {
            for (Object item : list) {
                if (null != item && !(item instanceof File)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Each entry is routed through param, so empty keys and null values are skipped and the
         * rest are stored as strings.
         */
        public Builder paramMap(Map<String, String> paramMap) {

            if (null != paramMap) {

                Iterator<Map.Entry<String, String>> iterator = paramMap.entrySet().iterator();

                while (iterator.hasNext()) {

                    Map.Entry<String, String> entry = iterator.next();

                    param(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public Builder postController(String controller) {
            mPostController = controller;
            return this;
        }

        public Builder postJson(String postJson) {
            mPostJson = postJson;
            return this;
        }

        public Builder postMethod(String method) {
            mPostMethod = method;
            return this;
        }

        public Builder returnClass(Class<?> clazz) {

            mReturnClazz = clazz;
            return this;
        }

        @SuppressWarnings("unused")
        public Builder returnType(Type type) {

            mReturnType = type;
            return this;
        }

        public Builder setExternalRequest(boolean externalRequest) {
            mExternalRequest = externalRequest;
            return this;
        }

        public Builder url(String url) {

            mUrl = url;
            return this;
        }

        public ProxyRequest build() {

            // An explicit converter wins; otherwise the choice follows mReturnType, not
            // mReturnClazz, and a null or any other type falls to GsonConverter.
            if (null == mConverter) {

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
    }

    public class ContentType {

        /**
         * Values match Request.ContentType; POST_JSON exists only here.
         */
        public static final int FORM = 0;
        public static final int MULTI_PART = 1;
        public static final int POST_JSON = 2;
    }

    public class Method {

        /**
         * Values match Request.Method.
         */
        public static final int POST = 0;
        public static final int GET = 1;
    }

}
