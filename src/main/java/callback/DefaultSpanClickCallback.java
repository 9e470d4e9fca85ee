package callback;

import android.view.View;

import listener.DialogClickListener;

/**
 * Listener of a privacy dialog: its two links and its agree and disagree buttons.
 */
public abstract class DefaultSpanClickCallback implements DialogClickListener {
    public abstract void onPrivacyClick();

    public abstract void onProtocolClick();

    public abstract void onAgreeClick(View view);

    public abstract void onDisagreeClick(View view);

    @Override
    public void onPositiveClick(View v) {
        onAgreeClick(v);
    }

    @Override
    public void onNegativeClick(View v) {
        onDisagreeClick(v);
    }
}
