/*
 * Binds a warning or settings dialog from two DialogInfo objects, its own config and the inherited
 * legacyConfig. Each field falls back from the first to the second, and the button texts fall back
 * finally to the subclass's string resources.
 */
package com.sdk.permissionsdk.ui.dialog;

import android.view.View;

import com.sdk.epermission.R;

import dialogconfig.DialogInfo;

/**
 * A warning or settings dialog: its config's texts, each empty one taken from legacyConfig.
 */
abstract class PmsInfoDialog extends AbstractPmsDialog {
    /**
     * May stay null; bind then treats it as an empty DialogInfo.
     */
    protected DialogInfo config;

    public void setConfig(DialogInfo config) {
        this.config = config;
    }

    /** Texts of the buttons when neither info gives them. */
    protected abstract int positiveTextRes();

    protected abstract int negativeTextRes();

    @Override
    protected void bind(View root) {
        // Missing configs become empty objects so every lookup below falls through rather than
        // failing on null.
        DialogInfo own = config != null ? config : new DialogInfo();
        DialogInfo built = legacyConfig != null ? legacyConfig : new DialogInfo();
        setIcon(root, own.icon != null ? own.icon : built.icon);
        setText(root, R.id.pms_tv_title, pick(own.title, built.title));
        setText(root, R.id.pms_tv_message, pick(own.message, built.message));
        setText(root, R.id.pms_tv_description, pick(own.description, built.description));
        // Three levels: own text, then legacyConfig text, then the subclass resource, which always
        // gives a button text.
        setText(root, R.id.pms_tv_positive, pick(pick(own.positiveText, built.positiveText), getString(positiveTextRes())));
        setText(root, R.id.pms_tv_negative, pick(pick(own.negativeText, built.negativeText), getString(negativeTextRes())));
        // A color of 0 counts as unset; if both are 0, the layout's color stays.
        setPositiveColor(root, own.positiveColor != 0 ? own.positiveColor : built.positiveColor);
    }
}
