/*
 * Maps one argument of a proxied service method onto a ProxyRequest.Builder. Each subclass
 * forwards its value to exactly one builder setter.
 */
package com.base.http;

import java.util.Map;

abstract class ParameterHandler<T> {

    public ParameterHandler() {
    }

    public abstract void apply(ProxyRequest.Builder builder, T value);

    public static final class Param<T> extends ParameterHandler<T> {
        private String mKey;

        public Param(String key) {
            this.mKey = key;
        }

        @Override
        public void apply(ProxyRequest.Builder builder, T value) {
            // A null argument is skipped, so any earlier value for this key stays. Non-null values
            // go through builder.param, which sends Files to the uploads and everything else to
            // the string parameters.
            if (value != null) {
                builder.param(mKey, value);
            }
        }
    }

    public static final class ParamMap extends ParameterHandler<Map<String, String>> {

        @Override
        public void apply(ProxyRequest.Builder builder, Map<String, String> value) {
            // A null map is ignored by paramMap itself, and each entry passes through the same
            // filtering as param.
            builder.paramMap(value);
        }
    }

    public static class Header extends ParameterHandler<Map<String, String>> {
        @Override
        public void apply(ProxyRequest.Builder builder, Map<String, String> value) {
            // This replaces any previously set header map rather than merging with it.
            builder.header(value);
        }
    }

    public static class Encrypt extends ParameterHandler<Integer> {
        @Override
        public void apply(ProxyRequest.Builder builder, Integer value) {
            // The value must be non-null, because it is unboxed to the builder's int. The value 1
            // turns on the encryption that ProxyCall.pretreatment applies to internal POSTs.
            builder.encrypt(value);
        }
    }

    public static class Url extends ParameterHandler<String> {
        @Override
        public void apply(ProxyRequest.Builder builder, String value) {
            builder.url(value);
        }
    }

    public static class Convert extends ParameterHandler<Converter> {
        @Override
        public void apply(ProxyRequest.Builder builder, Converter value) {
            builder.converter(value);
        }
    }

    public static class PostJson extends ParameterHandler<String> {
        @Override
        public void apply(ProxyRequest.Builder builder, String jsonStr) {
            builder.postJson(jsonStr);
        }
    }
}
