package app.util2

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import kotlin.math.roundToInt

/**
 * Converts dp and sp to pixels and reads the screen size, from the display metrics of the device.
 * dp, dpToPx, dp2px and scale are one conversion under the names the callers use.
 */
object DensityUtils {
    private val metrics get() = Resources.getSystem().displayMetrics

    @JvmStatic
    fun dpToPx(dp: Float): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).roundToInt()

    @JvmStatic
    fun dp(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun dp2px(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun scale(dp: Float): Int = dpToPx(dp)

    @JvmStatic
    fun pxToDp(px: Int): Int = (px / metrics.density).roundToInt()

    @JvmStatic
    fun px2dp(px: Int): Int = pxToDp(px)

    @JvmStatic
    fun spToPx(sp: Float): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics).roundToInt()

    @JvmStatic
    fun sp(sp: Float): Int = spToPx(sp)

    @JvmStatic
    fun getScreenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun screenWidth(): Int = getScreenWidth()

    @JvmStatic
    fun getScreenHeight(): Int = metrics.heightPixels

    /** The width of the activity's window in dp, or of the screen when there is no activity. */
    @JvmStatic
    fun screenWidthDp(activity: Activity?): Float {
        val dm = activity?.resources?.displayMetrics ?: metrics
        return dm.widthPixels / dm.density
    }

    /** The height the view wants at its current width, with no limit on height. */
    @JvmStatic
    fun measureHeight(view: View): Int {
        val width = if (view.width > 0) view.width else getScreenWidth()
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return view.measuredHeight
    }
}
