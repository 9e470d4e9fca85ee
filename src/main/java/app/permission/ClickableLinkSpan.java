/*
 * A text link span drawn in a fixed color without underline; on click it calls the privacy or the
 * protocol callback, depending on its action type.
 */
package app.permission;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import callback.DefaultSpanClickCallback;

public class ClickableLinkSpan extends ClickableSpan {
    public final int actionType;
    public final int linkColor;
    public final DefaultSpanClickCallback clickListener;

    public ClickableLinkSpan(int spanBean, int color, DefaultSpanClickCallback callback) {
        actionType = spanBean;
        linkColor = color;
        clickListener = callback;
    }


    public long lastClickTime = 0;

    @Override
    public void onClick(@NonNull View view) {
        long currentTime = System.currentTimeMillis();
        // Clicks within 800 ms of the last accepted one are ignored per span instance; a click
        // with a null callback or an action type other than 0 or 1 still restarts that window.
        if ((currentTime - lastClickTime) < 800) {
            return;
        }
        lastClickTime = currentTime;
        if (actionType == 0) {
            if (clickListener != null) {
                clickListener.onPrivacyClick();
            }

        } else if (actionType == 1) {
            if (clickListener != null) {
                clickListener.onProtocolClick();
            }
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(linkColor);
        ds.setUnderlineText(false);
    }
}
