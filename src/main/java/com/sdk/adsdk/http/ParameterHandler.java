/*
 * Strategy objects that each take one call argument and pass it to one specific
 * ProxyRequest.Builder setter.
 */
package com.sdk.adsdk.http;

import java.util.Map;

abstract class ParameterHandler<T> {

    public ParameterHandler() {
    }

    public abstract void apply(ProxyRequest.Builder builder, T data);

    public static class PostJson extends ParameterHandler<String> {

        @Override
        public void apply(ProxyRequest.Builder builder, String data) {
            builder.postJson(data);
        }
    }

    public static class Header extends ParameterHandler<Map<String, String>> {

        @Override
        public void apply(ProxyRequest.Builder builder, Map<String, String> data) {
            builder.header(data);
        }
    }

    public static class Url extends ParameterHandler<String> {

        @Override
        public void apply(ProxyRequest.Builder builder, String data) {
            builder.url(data);
        }
    }

    public static class Convert extends ParameterHandler<Converter> {

        @Override
        public void apply(ProxyRequest.Builder builder, Converter data) {
            builder.converter(data);
        }
    }

    public static class Encrypt extends ParameterHandler<Integer> {

        /**
         * The Integer is unboxed for builder.encrypt(int), so data must not be null here.
         */
        @Override
        public void apply(ProxyRequest.Builder builder, Integer data) {
            builder.encrypt(data);
        }
    }

    /**
     * The key is fixed at construction and a null argument is skipped, so an omitted optional
     * value leaves the builder untouched; non-null values go through builder.param, which may
     * route them to uploads.
     */
    public static final class Param<T> extends ParameterHandler<T> {

        private String mKey;

        public Param(String key) {
            mKey = key;
        }

        @Override
        public void apply(ProxyRequest.Builder builder, T data) {
            if (null != data) {
                builder.param(mKey, data);
            }
        }
    }

    public static final class ParamMap extends ParameterHandler<Map<String, String>> {

        /**
         * Each entry passes through builder.param, so entries with empty keys or null values are
         * dropped.
         */
        @Override
        public void apply(ProxyRequest.Builder builder, Map<String, String> data) {
            builder.paramMap(data);
        }
    }
}
