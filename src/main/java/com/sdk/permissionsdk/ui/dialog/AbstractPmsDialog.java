package com.sdk.permissionsdk.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sdk.epermission.R;

import dialogconfig.DialogInfo;
import listener.DialogClickListener;

/**
 * Base of the permission SDK's dialogs: an icon, a title, a message, a description and two
 * buttons (layout pms_dialog); the buttons report to legacyListener.
 */
public abstract class AbstractPmsDialog extends DialogFragment {
    public DialogClickListener legacyListener;
    /** Texts built for the current request; a subclass's own config takes precedence. */
    public DialogInfo legacyConfig;

    public AbstractPmsDialog() {
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    public boolean isShowing() {
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Fills the views of the layout. */
    protected abstract void bind(View root);

    /** Whether the negative button closes the dialog before the listener hears it. */
    protected boolean dismissOnNegative() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pms_dialog, container, false);
        bind(root);
        root.findViewById(R.id.pms_tv_positive).setOnClickListener(v -> {
            if (legacyListener != null) {
                legacyListener.onPositiveClick(v);
            }
        });
        root.findViewById(R.id.pms_tv_negative).setOnClickListener(v -> {
            if (dismissOnNegative()) {
                dismissAllowingStateLoss();
            }
            if (legacyListener != null) {
                legacyListener.onNegativeClick(v);
            }
        });
        return root;
    }

    /** Sets the text, hiding the view when it is empty. */
    protected static void setText(View root, int id, CharSequence text) {
        TextView view = root.findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    protected static void setIcon(View root, Drawable icon) {
        ImageView view = root.findViewById(R.id.pms_iv_icon);
        view.setImageDrawable(icon);
        view.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    protected static void setPositiveColor(View root, int color) {
        if (color != 0) {
            ((TextView) root.findViewById(R.id.pms_tv_positive)).setTextColor(color);
        }
    }

    /** The first text that is not empty. */
    protected static String pick(String first, String second) {
        return !TextUtils.isEmpty(first) ? first : second;
    }
}
