package com.baidu.mobads.sdk.api;

/** Stand-in for the Baidu ad SDK's download dialog settings (com.baidu.mobads.sdk.api.BDDialogParams), which no registry serves: keeps what the builder is given. */
public final class BDDialogParams {
    int dlDialogType;
    int dlDialogAnimStyle;

    private BDDialogParams() {
    }

    public static final class Builder {
        private final BDDialogParams params = new BDDialogParams();

        public Builder setDlDialogType(int type) {
            params.dlDialogType = type;
            return this;
        }

        public Builder setDlDialogAnimStyle(int style) {
            params.dlDialogAnimStyle = style;
            return this;
        }

        public BDDialogParams build() {
            return params;
        }
    }
}
