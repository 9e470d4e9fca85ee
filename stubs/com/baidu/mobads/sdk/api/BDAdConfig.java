package com.baidu.mobads.sdk.api;

import android.content.Context;

/**
 * Stand-in for the Baidu ad SDK's init settings (com.baidu.mobads.sdk.api.BDAdConfig), which no registry serves:
 * keeps what the builder is given; init answers on the main thread, success with an app sid, else fail.
 */
public final class BDAdConfig {
    public interface BDAdInitListener {
        void fail();

        void success();
    }

    String appName;
    String appsid;
    BDDialogParams dialogParams;
    boolean debug;
    String wxAppid;
    BDAdInitListener initListener;
    Context context;

    private BDAdConfig() {
    }

    public void init() {
        PlainAd.post(() -> {
            if (initListener == null) {
                return;
            }
            if (PlainAd.isBlank(appsid)) {
                initListener.fail();
            } else {
                initListener.success();
            }
        });
    }

    public static final class Builder {
        private final BDAdConfig config = new BDAdConfig();

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setAppsid(String appsid) {
            config.appsid = appsid;
            return this;
        }

        public Builder setDialogParams(BDDialogParams params) {
            config.dialogParams = params;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setWXAppid(String wxAppid) {
            config.wxAppid = wxAppid;
            return this;
        }

        public Builder setBDAdInitListener(BDAdInitListener listener) {
            config.initListener = listener;
            return this;
        }

        public BDAdConfig build(Context context) {
            config.context = context;
            return config;
        }
    }
}
