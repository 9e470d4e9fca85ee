/*
 * Wraps a plain Dialog whose content is built in code: a horizontal row with a spinner and a text
 * view. The setters act on the dialog and text at once, even after show(), and return this so
 * calls chain.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog with a spinner and a message, shown while something loads. The setters chain.
 */
public class LoadingDialog {
    private final Dialog dialog;
    private final TextView messageView;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, e.g. 32 px at density 2.0, used for the outer padding and the gap
        // before the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        // Only left padding, so the text sits that gap away from the spinner.
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        dialog.setContentView(layout);
    }

    public LoadingDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    /**
     * With false, back no longer closes it, and dismiss() is then the only way out.
     */
    public LoadingDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public LoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
