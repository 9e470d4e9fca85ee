package app.calendar.util;

import androidx.annotation.ColorInt;

import app.navigation.ThemeUtils;
import app.util2.DensityUtils;

/**
 * Colours and spacing shared by the almanac detail and the term-meaning screens.
 */
public class InterpretConstants {
    public static final @ColorInt int primaryColor = ThemeUtils.mainColor;
    public static final @ColorInt int secondaryColor = ThemeUtils.huangliTabColor;
    public static final int margin = DensityUtils.dpToPx(15f);
}
