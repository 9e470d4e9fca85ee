package com.baidu.mobads.sdk.api;

/** Stand-in for the Baidu content SDK's page request (com.baidu.mobads.sdk.api.CPUWebAdRequestParam), which no registry serves: keeps what the builder is given. */
public final class CPUWebAdRequestParam {
    CpuLpFontSize lpFontSize;
    boolean lpDarkMode;
    String customUserId;

    private CPUWebAdRequestParam() {
    }

    public static final class Builder {
        private final CPUWebAdRequestParam param = new CPUWebAdRequestParam();

        public Builder setLpFontSize(CpuLpFontSize size) {
            param.lpFontSize = size;
            return this;
        }

        public Builder setLpDarkMode(boolean dark) {
            param.lpDarkMode = dark;
            return this;
        }

        public Builder setCustomUserId(String userId) {
            param.customUserId = userId;
            return this;
        }

        public CPUWebAdRequestParam build() {
            return param;
        }
    }
}
