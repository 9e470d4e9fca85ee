/*
 * Supplies theme colors and state-based drawables built from app resources through a process-wide
 * context. The four colors are resolved once, when the class is first initialized, so
 * AppContextHolder must already hold a context at that point. Each selector method builds a new
 * StateListDrawable that pairs one drawable for an active state with one for that state's absence.
 * The tint helpers apply a stored color to an ImageView and skip null views.
 */
package app.navigation;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.evtelix.calendar.R;

import appbase.AppContextHolder;

public class ThemeUtils {

    /**
     * Read during class initialization. A later theme or configuration change does not refresh
     * these values.
     */
    public static final @ColorInt int mainColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.main_color);
    public static final @ColorInt int mainColorLight = ContextCompat.getColor(AppContextHolder.getContext(), R.color.main_color_light);
    public static final @ColorInt int huangliTabColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.huangli_tab_main);
    public static final @ColorInt int weatherLifeColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.weather_tab_life_service_color);


    public static StateListDrawable titlebarTodaySelector() {
        StateListDrawable drawable = new StateListDrawable();
        Drawable pressedDrawable = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.titlebar_today_pressed);
        // The pressed entry is added before the not-pressed one, and StateListDrawable uses the
        // first entry that matches the view's current states.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        Drawable normalDrawable = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.titlebar_today_normal);
        // A negated attribute id matches only when that state is absent, so together the two
        // entries cover every state combination.
        drawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        return drawable;
    }


    /**
     * Each call loads fresh drawables, so views never share one selector's state.
     */
    public static StateListDrawable teldeRixSelector() {
        StateListDrawable stateDrawable = new StateListDrawable();
        Drawable pressedDrawable = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.huangli_detail_telderix_pressed);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        Drawable normalDrawable = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.huangli_detail_telderix_normal);
        stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
        return stateDrawable;
    }


    public static StateListDrawable fortuneArrowSelector() {
        StateListDrawable stateDrawable = new StateListDrawable();
        Drawable arrowPressed = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.card_fortune_arrow_pressed);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, arrowPressed);
        Drawable arrowNormal = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.card_fortune_arrow_normal);
        stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, arrowNormal);
        return stateDrawable;
    }


    /**
     * Same pattern keyed on state_checked, for views that toggle instead of being pressed.
     */
    public static StateListDrawable genderRadioSelector() {
        StateListDrawable stateDrawable = new StateListDrawable();
        Drawable checkedDrawable = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.gender_radio_checked);
        stateDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        Drawable uncheckedDrawable = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.gender_radio_unchecked);
        stateDrawable.addState(new int[]{-android.R.attr.state_checked}, uncheckedDrawable);
        return stateDrawable;
    }

    /**
     * setColorFilter with a plain color tints in SRC_ATOP mode: the image's colors are replaced by
     * mainColor and its alpha is kept.
     */
    public static void tintMainColor(ImageView imageView) {
        if (imageView != null) {
            imageView.setColorFilter(mainColor);
        }
    }

    /**
     * Same tinting as tintMainColor, using the tab color resolved at class load.
     */
    public static void tintHuangliTab(ImageView imageView) {
        if (imageView != null) {
            imageView.setColorFilter(huangliTabColor);
        }
    }

    public static void resetImageTint(ImageView imageView) {
    }

    public static void clearImageTint(ImageView imageView) {
    }

    public static void noopImageTint(ImageView imageView) {
    }

    public static Drawable passThrough(final Drawable drawable) {
        return drawable;
    }
}
