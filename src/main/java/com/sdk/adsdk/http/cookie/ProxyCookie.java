/*
 * Holds one immutable cookie, built through the nested Builder, and answers the CookieWrapper
 * queries from its final fields. The Builder defaults path to "/" and expiry to Long.MAX_VALUE,
 * and leaves both flags false until their setters are called. hostOnly and persistent are
 * constants rather than stored values.
 */
package com.sdk.adsdk.http.cookie;

/**
 * The library's own cookie, filled from an OkHttp cookie by OkHttpCookieMapper. The mapper always
 * gives a domain, so a ProxyCookie is never host-only, and it keeps no persistent flag.
 */
public class ProxyCookie implements CookieWrapper {

    private final String mName;
    private final String mValue;
    private final String mDomain;
    private final String mPath;
    /**
     * Long.MAX_VALUE when the builder was never given an expiry.
     */
    private final long mExpiresAt;
    private final boolean mHttpOnly;
    private final boolean mSecure;

    private ProxyCookie(Builder builder) {
        mName = builder.mName;
        mValue = builder.mValue;
        mDomain = builder.mDomain;
        mPath = builder.mPath;
        mExpiresAt = builder.mExpiresAt;
        mHttpOnly = builder.mHttpOnly;
        mSecure = builder.mSecure;
    }

    @Override
    public long expiresAt() {
        return mExpiresAt;
    }

    @Override
    public String domain() {
        return mDomain;
    }

    @Override
    public String path() {
        return mPath;
    }

    @Override
    public String name() {
        return mName;
    }

    @Override
    public String value() {
        return mValue;
    }

    @Override
    public boolean secure() {
        return mSecure;
    }

    @Override
    public boolean httpOnly() {
        return mHttpOnly;
    }

    /**
     * Constant false, independent of what domain was set.
     */
    @Override
    public boolean hostOnly() {
        return false;
    }

    /**
     * Constant false, even when an expiry was set.
     */
    @Override
    public boolean persistent() {
        return false;
    }

    public static class Builder {
        private String mName;
        private String mValue;
        private String mDomain;
        private String mPath = "/";
        /**
         * Unset expiry means the largest long, which no real timestamp reaches.
         */
        private long mExpiresAt = Long.MAX_VALUE;
        private boolean mHttpOnly;
        private boolean mSecure;

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder value(String value) {
            mValue = value;
            return this;
        }

        public Builder domain(String domain) {
            mDomain = domain;
            return this;
        }

        public Builder path(String path) {
            mPath = path;
            return this;
        }

        public Builder expiresAt(long expiresAt) {
            mExpiresAt = expiresAt;
            return this;
        }

        /**
         * Takes no argument: the flag can only be turned on, never cleared.
         */
        public Builder httpOnly() {
            mHttpOnly = true;
            return this;
        }

        public Builder secure() {
            mSecure = true;
            return this;
        }

        /**
         * No checks are made; name, value and domain stay null unless set.
         */
        public ProxyCookie build() {
            return new ProxyCookie(this);
        }
    }
}
