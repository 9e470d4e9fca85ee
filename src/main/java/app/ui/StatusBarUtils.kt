/*
 * Measures the status bar and adapts a window to it: padding content below the bar, making the bar
 * transparent and switching its icons to dark. The mechanism is chosen by
 * BuildFlags.useSystemUiFlags first, then by isMiuiRom and isFlymeRom, with reflection on hidden
 * fields as a fallback. Public entry points swallow every exception, so a failure partway through
 * keeps the steps already done and raises nothing.
 */
@file:JvmName("StatusBarUtils")

package app.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.Fragment
import app.device.BuildFlags
import com.sdk.adsdk.R

/**
 * 状态栏高度计算与状态栏样式设置。
 */

@SuppressLint("PrivateApi")
fun getStatusBarHeight(window: Window, view: View): Int {
    val frame = Rect()
    window.decorView.getWindowVisibleDisplayFrame(frame)
    // The top of the visible display frame is tried first; only when it is 0 is the height read
    // reflectively from the internal dimen resource, and if that fails too the result stays 0.
    var statusBarHeight = frame.top
    if (statusBarHeight == 0) {
        try {
            val c = Class.forName("com.android.internal.R\$dimen")
            val obj = c.newInstance()
            val field = c.getField("status_bar_height")
            val id = field.get(obj)?.toString()?.toIntOrNull() ?: 0
            statusBarHeight = view.resources.getDimensionPixelSize(id)
        } catch (ignored: Throwable) {
        }
    }
    return statusBarHeight
}

/**
 * 为 View 添加状态栏高度的 Padding。
 */
fun applyStatusBarPadding(window: Window?, view: View?) {
    try {
        if (window == null || view == null) return
        val statusBarHeight = getStatusBarHeight(window, view)
        // A height of 0 or less counts as unmeasured, so the view is left untouched.
        if (statusBarHeight <= 0) return
        view.setPadding(
            view.paddingLeft,
            view.paddingTop + statusBarHeight,
            view.paddingRight,
            view.paddingBottom
        )
        val layoutParams = view.layoutParams
        val originHeight = layoutParams.height
        // Only a fixed height grows, e.g. 48 px plus a 24 px bar becomes 72 px, keeping the
        // content area the same after the added padding; WRAP_CONTENT and MATCH_PARENT adapt on
        // their own.
        if (originHeight != ViewGroup.LayoutParams.WRAP_CONTENT &&
            originHeight != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.height = originHeight + statusBarHeight
        }
        // A colored view of the bar's height is added to the decor view only when neither system
        // UI flags nor either ROM-specific icon path applies.
        if (!BuildFlags.useSystemUiFlags && !isMiuiRom() && !isFlymeRom()) {
            val decor = window.decorView as? ViewGroup
            if (decor != null) {
                val statusView = View(view.context)
                statusView.setBackgroundResource(R.color.f)
                val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight)
                decor.addView(statusView, lp)
            }
        }
    } catch (e: Throwable) {
    }
}

fun setMeizuDarkIcon(window: Window?, dark: Boolean): Boolean {
    var result = false
    if (window != null) {
        try {
            val lp = window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            // Sets or clears only the dark icon bit and keeps the other bits of the private flags
            // field.
            value = if (dark) value or bit else value and bit.inv()
            meizuFlags.setInt(lp, value)
            window.attributes = lp
            result = true
        } catch (e: Throwable) {
        }
    }
    return result
}

@SuppressLint("PrivateApi")
fun setMiuiDarkIcon(window: Window?, dark: Boolean): Boolean {
    var result = false
    if (window != null) {
        try {
            val clazz = window.javaClass
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlagValue = darkModeFlag.getInt(layoutParams)
            val params = arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
            val extraFlagField = clazz.getMethod("setExtraFlags", *params)
            if (dark) {
                // The second argument is the same flag in both branches; dark and light differ
                // only in whether the flag or 0 is passed first.
                extraFlagField.invoke(window, darkModeFlagValue, darkModeFlagValue)
            } else {
                extraFlagField.invoke(window, 0, darkModeFlagValue)
            }
            result = true
        } catch (e: Throwable) {
        }
    }
    return result
}

/**
 * 设置状态栏深色图标。
 */
fun setDarkStatusIcon(window: Window?, dark: Boolean = true) {
    try {
        if (window == null) return
        when {
            // The light-status-bar flag gives dark icons, while the light case uses LAYOUT_STABLE;
            // this assignment replaces the earlier visibility flags, so LAYOUT_FULLSCREEN is added
            // again.
            BuildFlags.useSystemUiFlags -> {
                val visibility = if (dark) {
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
                window.decorView.systemUiVisibility = (visibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
            // The ROM helpers' boolean results are ignored; on any other ROM without system UI
            // flags nothing changes.
            isMiuiRom() -> setMiuiDarkIcon(window, dark)
            isFlymeRom() -> setMeizuDarkIcon(window, dark)
        }
    } catch (e: Throwable) {
    }
}

fun setDarkStatusIconForFragment(fragment: Fragment?, dark: Boolean) {
    // A null fragment, or one without an activity, passes a null window, which setDarkStatusIcon
    // ignores.
    setDarkStatusIcon(fragment?.activity?.window, dark)
}

/**
 * 设置透明状态栏。
 */
fun makeStatusBarTransparent(window: Window?) {
    try {
        if (window == null) return
        // Translucent status is cleared and system bar backgrounds are enabled so that
        // statusBarColor takes effect, and the layout flags let content extend under the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        window.statusBarColor = Color.TRANSPARENT
        if (BuildFlags.isHuawei) {
            val layoutParams = window.attributes
            com.huawei.hms.activity.a_2.a(layoutParams, 1)
            window.attributes = layoutParams
        }
    } catch (e: Throwable) {
    }
}
