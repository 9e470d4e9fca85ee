package com.sdk.permissionsdk.ui.dialog;

import android.view.View;

import com.sdk.epermission.R;

/**
 * Tells why a refused permission is needed; "known" asks again. Type 1 (the guided flow) shows the
 * tinted icon and stays open on the negative button, so that only "known" goes on.
 */
public class PmsWarningDialog extends PmsInfoDialog {
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected int positiveTextRes() {
        return R.string.pms_known;
    }

    @Override
    protected int negativeTextRes() {
        return R.string.pms_disagree;
    }

    @Override
    protected boolean dismissOnNegative() {
        return type != 1;
    }

    @Override
    protected void bind(View root) {
        super.bind(root);
        if (type == 1 && config != null && config.tintedIcon != null) {
            setIcon(root, config.tintedIcon);
        }
    }
}
