package com.sdk.permissionsdk.ui.dialog;

import com.sdk.epermission.R;

import dialogconfig.DialogConfig;

/**
 * Shown over the privacy agreement when the user disagrees: agree once more, or leave.
 */
public class PmsPrivacyWarningDialog extends PmsPrivacyDialog {
    public void setConfig(DialogConfig config) {
        this.config = config;
    }

    @Override
    protected int defaultTextRes() {
        return R.string.pms_privacy_warning_text;
    }
}
