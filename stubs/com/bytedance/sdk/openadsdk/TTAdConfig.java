/*
 * Collects init settings through a chained builder; this stub reads only the app id, and start
 * fails without it, whereas the SDK also applies the others, such as the privacy controller.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle/CSJ ad SDK's init settings (com.bytedance.sdk.openadsdk.TTAdConfig), which no registry
 * serves: keeps what the builder is given.
 */
public final class TTAdConfig {
    String appId;
    String appName;
    boolean useMediation;
    boolean debug;
    int titleBarTheme;
    boolean allowShowNotify;
    int[] directDownloadNetworkType = new int[0];
    boolean useTextureView;
    boolean supportMultiProcess;
    TTCustomController customController;

    private TTAdConfig() {
    }

    public static final class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            config.useMediation = useMediation;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder titleBarTheme(int theme) {
            config.titleBarTheme = theme;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            config.allowShowNotify = allow;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            config.directDownloadNetworkType = types == null ? new int[0] : types.clone();
            return this;
        }

        public Builder useTextureView(boolean use) {
            config.useTextureView = use;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            config.supportMultiProcess = support;
            return this;
        }

        public Builder customController(TTCustomController controller) {
            config.customController = controller;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
