/*
 * Callback that receives a progress fraction, annotated to lie between 0 and 1.
 */
package app.carousel;

import androidx.annotation.FloatRange;

public interface ProgressListener {
    void onProgress(@FloatRange(from = 0.0, to = 1.0) float f);
}
