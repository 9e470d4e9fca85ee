/*
 * Binds the privacy agreement from a DialogConfig set through setDialogArgs. Title and button
 * texts come from that config or fall back to fixed string resources. The message is built by
 * PrivacyTextBuilder and made clickable; icon and description are always hidden.
 */
package com.sdk.permissionsdk.ui.dialog;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sdk.epermission.R;

import dialogconfig.DialogConfig;
import model.DialogArgs;
import permission.PrivacyTextBuilder;

/**
 * The privacy agreement: its text with the privacy policy and user agreement links, agree and
 * disagree. Disagreeing leaves it open under the warning.
 */
public class PmsPrivacyDialog extends AbstractPmsDialog {
    protected DialogConfig config;

    public void setDialogArgs(DialogArgs args) {
        // Null args are ignored, leaving config null and the dialog not cancelable, as the base
        // constructor sets it.
        if (args != null) {
            config = args.privacyConfig;
            setCancelable(args.cancelable);
        }
    }

    /** The text used when the config gives none. */
    protected int defaultTextRes() {
        return R.string.pms_privacy_text;
    }

    @Override
    protected boolean dismissOnNegative() {
        // The negative button leaves dismissal to the listener.
        return false;
    }

    @Override
    protected void bind(View root) {
        DialogConfig own = config != null ? config : new DialogConfig();
        setIcon(root, null);
        setText(root, R.id.pms_tv_title, pick(own.title, getString(R.string.pms_privacy_title)));
        TextView message = root.findViewById(R.id.pms_tv_message);
        // Passes config itself, which may be null, not the empty fallback, and a subclass can
        // change the default text by overriding defaultTextRes.
        message.setText(PrivacyTextBuilder.buildPrivacyText(getContext(), defaultTextRes(), config, legacyListener));
        // LinkMovementMethod makes the link spans clickable, and the transparent highlight hides
        // the tap flash.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setHighlightColor(Color.TRANSPARENT);
        setText(root, R.id.pms_tv_description, null);
        setText(root, R.id.pms_tv_positive, pick(own.positiveText, getString(R.string.pms_agree)));
        setText(root, R.id.pms_tv_negative, pick(own.negativeText, getString(R.string.pms_disagree)));
        // No legacyConfig fallback here; a 0 color leaves the layout's own.
        setPositiveColor(root, own.positiveColor);
    }
}
