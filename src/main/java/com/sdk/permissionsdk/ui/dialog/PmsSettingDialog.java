package com.sdk.permissionsdk.ui.dialog;

import com.sdk.epermission.R;

/**
 * Asks the user to turn a refused permission on in the system settings.
 */
public class PmsSettingDialog extends PmsInfoDialog {
    @Override
    protected int positiveTextRes() {
        return R.string.pms_go_setting;
    }

    @Override
    protected int negativeTextRes() {
        return R.string.pms_cancel;
    }
}
