/*
 * Slides a view in step with the keyboard's inset animation instead of letting it jump to its new
 * layout position. onPrepare records the view's screen top before the inset change is laid out,
 * onStart measures it after layout and translates the view back by the difference, onProgress
 * moves that translation toward zero as the IME animation runs, and onEnd clears it; startTop and
 * offset carry state between these callbacks.
 */
package app.ime;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

import math.Interpolation;

public class ImeAnimationCallback extends WindowInsetsAnimationCompat.Callback {

    public final View view;
    public final int[] screenLocation = new int[2];
    public int startTop;
    public int offset;

    public ImeAnimationCallback(View view) {
        super(DISPATCH_MODE_STOP); // do not dispatch to child views
        this.view = view;
    }

    @Override
    public void onEnd(@NonNull WindowInsetsAnimationCompat animation) {
        view.setTranslationY(0);
    }

    @Override
    public void onPrepare(@NonNull WindowInsetsAnimationCompat animation) {
        view.getLocationOnScreen(screenLocation);
        startTop = screenLocation[1];
    }

    @NonNull
    @Override
    public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets, @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
        for (WindowInsetsAnimationCompat animation : runningAnimations) {
            // Only an IME animation drives the translation; other running inset animations are
            // ignored, and the first IME match wins.
            if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
                final float t = Interpolation.lerp(offset, 0, animation.getInterpolatedFraction());
                view.setTranslationY(t);
                break;
            }
        }
        return insets;
    }

    @NonNull
    @Override
    public BoundsCompat onStart(@NonNull WindowInsetsAnimationCompat animation, @NonNull BoundsCompat bounds) {
        view.getLocationOnScreen(screenLocation);
        int endTop = screenLocation[1];
        // Positive when the view moved up, e.g. startTop 1500 and endTop 900 give 600, so the view
        // first appears where it was.
        offset = startTop - endTop;
        view.setTranslationY(offset);
        return bounds;
    }
}
