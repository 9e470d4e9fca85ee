/*
 * Loads drawables tinted with a single color that is read from resources once, when the object is
 * first used.
 */
package app.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.sdk.adsdk.R
import appbase.AppContextHolder

/**
 * 主题着色 Drawable 工具。
 */
object ThemeDrawables {

    @ColorInt
    val tintColor: Int =
        ContextCompat.getColor(
            AppContextHolder.context,
            R.color.e
        )

    /**
     * 获取主题着色后的 Drawable。
     */
    fun getTintedDrawable(@DrawableRes resId: Int): Drawable? {
        // mutate gives this drawable its own state, so the color filter does not spread to other
        // drawables loaded from the same resource.
        val drawable = ContextCompat.getDrawable(AppContextHolder.context, resId)?.mutate() ?: return null
        // A tint color of 0 makes the method return null instead of an untinted drawable.
        if (tintColor == 0) return null
        drawable.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
        return drawable
    }
}
