/*
 * Helpers for building carousel layouts from a container and a view. inverseLerp maps value to its
 * position between min and max: min 0, max 10, value 2.5 gives 1 - (-7.5 / -10) = 0.25. Inputs
 * outside min..max give results outside 0..1.
 */
package app.carousel;

import android.view.View;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

public abstract class CarouselStrategy {
    public abstract com.google.android.material.carousel.a_2 createLayout(@NonNull ContainerProvider containerProvider, @NonNull View view);

    @FloatRange(from = 0.0, to = 1.0)
    public static float inverseLerp(float value, float min, float max) {
        return 1.0f - ((value - max) / (min - max));
    }
}
