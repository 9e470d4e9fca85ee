/*
 * Draws a daily temperature trend: a horizontal row of item views, with smooth day and night
 * temperature curves, dots and labels painted over them. setWeathers runs a fixed pipeline in
 * order. updateItemViews syncs the items with the entries, getTempFromWeather reads the
 * temperatures and the shared scale, buildTempPoints turns them into pixel positions under each
 * item, buildControlPoints derives Bézier handles and dispatchDraw strokes the curves. When the
 * first entry falls on yesterday, the segment from it to the second entry uses separate yesterday
 * colors and line width, and so do its dots and labels. The intermediate lists are member state
 * filled by setWeathers and read in dispatchDraw.
 */
package com.ralrazo.home.weather.view.daily

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.ralrazo.http.entity.weather.WeatherDetailEntity
import com.evtelix.calendar.R
import common.isSameDay
import common.orDefault
import app.weather.daily.DailyWeatherTrendItemView
import display.dp
import java.util.Calendar
import kotlin.math.max
import app.util.sizeOrZero
import app.util.getOrNull

/**
 * 每日温度趋势图，用曲线连接每天的白天温度与夜间温度
 */
class DailyWeatherTrendView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Stroke width for the yesterday curves; the today curves use tempLineWidth.
     */
    private var yesterdayTempLineWidth: Int = 0
    private var weatherItemWidth: Int = 0
    /**
     * Pixel height over which the span from maxDayTemperature down to minNightTemperature is
     * stretched.
     */
    private var weatherLineAreaHeight: Int = 0
    private var itemSpacing: Int = 0


    private val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
    }
    private val paint: Paint = Paint().apply {
        this.style = Paint.Style.FILL
        this.isAntiAlias = true
    }
    private val dayTempPath: Path = Path()
    private val nightTempPath: Path = Path()
    private val yesterdayDayTempPath: Path = Path()
    private val yesterdayNightTempPath: Path = Path()
    /**
     * One (day, night) temperature pair per weather entry, with null temperatures read as 0; index
     * i matches item view i and tempPoints[i].
     */
    private val tempValues: ArrayList<Pair<Float, Float>> = arrayListOf()
    /**
     * Pixel centers of the day and night dots for each entry, in the same order as tempValues.
     */
    private val tempPoints: ArrayList<Pair<PointF, PointF>> =
        arrayListOf()
    /**
     * Bézier handles, day and night paired. The first point gets one outgoing handle, each middle
     * point an incoming then an outgoing handle, and the last point one incoming handle. So n
     * points give 2n-2 entries, which dispatchDraw reads two at a time.
     */
    private val controlPoints: ArrayList<Pair<PointF, PointF>> =
        arrayListOf()
    private var weathers: List<WeatherDetailEntity.DailyWeather?>? = null
    private var maxDayTemperature: Float = 0f
    private var minNightTemperature: Float = 0f
    /**
     * Degrees spanned by the chart; set to 1 when all temperatures are equal so the division in
     * buildTempPoints stays finite.
     */
    private var tempRange: Float = 0f
    private val rect = Rect()
    private var dayTempLineColor: Int = 0
    private var nightTempLineColor: Int = 0
    private var dayCircleColor: Int = 0
    private var nightCircleColor: Int = 0
    private var yesterdayDayTempLineColor: Int = 0
    private var yesterdayNightTempLineColor: Int = 0
    private var yesterdayDayCircleColor: Int = 0
    private var yesterdayNightCircleColor: Int = 0
    private var tempTextColor: Int = 0
    private var yesterdayTempTextColor: Int = 0
    private var tempTextSize: Int = 0
    private var tempLineWidth: Int = 0
    private var tempCircleRadius: Int = 0
    /**
     * Added in init as the first child, so buildTempPoints can reach it through getChildAt(0).
     */
    private val itemContainer = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.weather_divider_vertical);
        showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
    }
    /**
     * True when the first entry's date is yesterday; it switches the first segment, its dots and
     * its labels to the yesterday styling.
     */
    private var isYesterday: Boolean = false

    init {
        // ViewGroups default to will-not-draw; clearing the flag lets this view paint its own
        // content on top of its children.
        setWillNotDraw(false)
        initResources()
        addView(itemContainer)
    }

    /**
     * Leaves the previous values untouched on an empty list. Otherwise the first entry seeds the
     * max day and min night temperatures and later entries widen them: with days 30, 28 and nights
     * 20, 18 the scale runs from 30 down to 18, a range of 12.
     */
    private fun getTempFromWeather() {
        if (weathers.sizeOrZero() <= 0) {
            return
        }
        tempValues.clear()
        // Today moved back one day, compared against the first entry's calendar.
        val calendarPickerViewModel: Calendar = Calendar.getInstance()
        calendarPickerViewModel.add(Calendar.DATE, -1)
        weathers?.forEachIndexed { i, it ->
            val dayTemp: Float = it?.dayTemp.orDefault(0f);
            val nightTemp: Float = it?.nightTemp.orDefault(0f);
            tempValues.add(dayTemp to nightTemp)
            if (i == 0) {
                maxDayTemperature = dayTemp;
                minNightTemperature = nightTemp;
                isYesterday = calendarPickerViewModel.isSameDay(it?.weatherCalendar)
            } else {
                maxDayTemperature = maxOf(maxDayTemperature, dayTemp)
                minNightTemperature = minOf(minNightTemperature, nightTemp)
            }
        }
        tempRange = (maxDayTemperature - minNightTemperature).takeIf { it != 0f } ?: 1f
    }

    /**
     * Needs at least two points. Each end point gets a handle with its own y, placed 40% of the
     * way toward its neighbor; x 0 with a next x of 100 gives a handle at x 40.
     */
    fun buildControlPoints() {
        controlPoints.clear()
        if (tempPoints.size <= 1) {
            return
        }
        tempPoints.forEachIndexed { index, it ->
            val (d, n) = it
            if (index == 0) {
                val (nextD, nextN) = tempPoints[index + 1]
                val x0 = d.x
                val x1 = nextD.x
                val controlX = x0 + (x1 - x0) * 0.4f
                controlPoints.add(
                    PointF(controlX, d.y) to PointF(
                        controlX,
                        n.y
                    )
                )
                return@forEachIndexed
            }
            if (index == tempPoints.size - 1) {
                val (lastD, lastN) = tempPoints[index - 1]
                val x0 = d.x
                val x1 = lastD.x
                val controlX = x0 - (x0 - x1) * 0.4f
                controlPoints.add(
                    PointF(controlX, d.y) to PointF(
                        controlX,
                        n.y
                    )
                )
                return@forEachIndexed
            }
            // A middle point gets a tangent parallel to the line from the previous to the next
            // point, which keeps the curve smooth through it. With prev (0,10), point (100,30) and
            // next (200,50), the slope is 0.2 and the constant 10, giving an incoming handle at
            // (60,22) and an outgoing one at (140,38).
            val (prevD, prevN) = tempPoints[index - 1]
            val (nextD, nextN) = tempPoints[index + 1]
            // 求直线斜率
            val dTempSlope = (nextD.y - prevD.y) * 1f / (nextD.x - prevD.x)
            val nTempSlope = (nextN.y - prevN.y) * 1f / (nextN.x - prevN.x)
            // 方程常数
            val dTempLineConstant = d.y - dTempSlope * d.x
            val nTempLineConstant = n.y - nTempSlope * n.x
            // 带入控制点坐标到方程，求控制点Y
            val pre: Float = 0.4f
            val dayInControlX = d.x - (d.x - prevD.x) * pre
            val dayInControlY = dTempSlope * dayInControlX + dTempLineConstant
            val nightInControlX = n.x - (n.x - prevN.x) * pre
            val nightInControlY = nTempSlope * nightInControlX + nTempLineConstant
            // The incoming handle is added before the outgoing one; dispatchDraw relies on this
            // order to pair one point's outgoing handle with the next point's incoming handle.
            controlPoints.add(
                PointF(dayInControlX, dayInControlY) to PointF(
                    nightInControlX,
                    nightInControlY
                )
            )

            val dayOutControlX = d.x + (nextD.x - d.x) * pre
            val dayOutControlY = dTempSlope * dayOutControlX + dTempLineConstant
            val nightOutControlX = n.x + (nextN.x - n.x) * pre
            val nightOutControlY = nTempSlope * nightOutControlX + nTempLineConstant

            controlPoints.add(
                PointF(dayOutControlX, dayOutControlY) to PointF(
                    nightOutControlX,
                    nightOutControlY
                )
            )


        }
    }

    /**
     * 创建点
     */
    fun buildTempPoints() {
        // Needs an item view at each index of tempValues, as updateItemViews builds them, because
        // each point's y is shifted by its item's getLineTopOffset.
        tempPoints.clear()
        val childTempView = (getChildAt(0) as LinearLayout)
        tempValues.forEachIndexed { index, (maxT, minT) ->
            val itemView = (childTempView.getChildAt(index) as DailyWeatherTrendItemView)
            // Items sit side by side, so the center is index whole widths plus index gaps plus
            // half a width.
            val centerX = weatherItemWidth * index + weatherItemWidth / 2f + itemSpacing * index
            // Day and night y are both measured down from maxDayTemperature on one scale. With max
            // 30, range 12 and a 120 px area, a day of 30 sits at the offset and a night of 18 at
            // offset + 120.
            val d = centerX to ((maxDayTemperature - maxT) * 1f / tempRange * weatherLineAreaHeight + itemView.getLineTopOffset())
            val n = centerX to ((maxDayTemperature - minT) * 1f / tempRange * weatherLineAreaHeight + itemView.getLineTopOffset())
            tempPoints.add(PointF(d.first, d.second) to PointF(n.first, n.second))
        }
    }


    /**
     * Strips trailing fractional zeros and a dangling point from a number string, so "25.0"
     * becomes "25" and "25.50" becomes "25.5"; null or blank input gives an empty string.
     */
    fun trimTrailingZeros(value: String?): String {
        if (value.isNullOrBlank()) return ""
        var result: String = value
        // Only strings with a point after the first character are trimmed, so integers such as
        // "100" keep their zeros.
        if (result.indexOf(".") > 0) {
            result = result.replace("0+?$".toRegex(), "")
            result = result.replace("[.]$".toRegex(), "")
        }
        return result
    }

    /**
     * Reads colors and pixel sizes from resources once; the dots reuse the line color of their own
     * series.
     */
    fun initResources() {
        dayTempLineColor = ContextCompat.getColor(context, R.color.day_line_color)
        nightTempLineColor = ContextCompat.getColor(context, R.color.night_line_color)
        dayCircleColor = ContextCompat.getColor(context, R.color.day_line_color)
        nightCircleColor = ContextCompat.getColor(context, R.color.night_line_color)
        yesterdayDayTempLineColor =
            ContextCompat.getColor(context, R.color.yesterday_day_line_color)
        yesterdayNightTempLineColor =
            ContextCompat.getColor(context, R.color.yesterday_night_line_color)
        yesterdayDayCircleColor = ContextCompat.getColor(context, R.color.yesterday_day_line_color)
        yesterdayNightCircleColor =
            ContextCompat.getColor(context, R.color.yesterday_night_line_color)
        tempTextColor = ContextCompat.getColor(context, R.color.temp_text_color)
        yesterdayTempTextColor = ContextCompat.getColor(context, R.color.yesterday_temp_text_color)

        val resources = context.resources
        tempTextSize = resources.getDimensionPixelSize(R.dimen.temp_text_size)
        tempLineWidth = resources.getDimensionPixelSize(R.dimen.temp_line_width)
        tempCircleRadius = resources.getDimensionPixelSize(R.dimen.temp_circle_radius)
        yesterdayTempLineWidth = resources.getDimensionPixelSize(R.dimen.yesterday_temp_line_width)
        weatherItemWidth = resources.getDimensionPixelSize(R.dimen.weather_item_width)
        weatherLineAreaHeight = resources.getDimensionPixelSize(R.dimen.weather_line_area_height)
        // Gap added per index when placing dot centers in buildTempPoints.
        itemSpacing = 0.5f.dp
        paint.textSize = tempTextSize.toFloat()
    }

    /**
     * super.dispatchDraw draws the children first, so the curves, dots and labels appear on top of
     * the item views.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // The paths are rebuilt from scratch on every frame from the current point lists.
        dayTempPath.reset()
        nightTempPath.reset()
        yesterdayDayTempPath.reset()
        yesterdayNightTempPath.reset()
        if (tempPoints.size <= 1) {
            return
        }
        //第一条
        tempPoints[0].let { (d, n) ->
            yesterdayDayTempPath.moveTo(d.x, d.y)
            yesterdayNightTempPath.moveTo(n.x, n.y)
        }
        // When the first entry is yesterday, the today curves start at the second point and the
        // first segment is left to the yesterday paths started at point 0; otherwise the today
        // curves also start at point 0.
        tempPoints[1].let { (d, n) ->
            if (isYesterday) {
                dayTempPath.moveTo(d.x, d.y)
                nightTempPath.moveTo(n.x, n.y)
            } else {
                tempPoints[0].let { (d, n) ->
                    dayTempPath.moveTo(d.x, d.y)
                    nightTempPath.moveTo(n.x, n.y)
                }
            }
        }
        // Reads controlPoints two at a time. Index 0 pairs point 0's outgoing handle with point
        // 1's incoming one and ends at tempPoints[1]; index 2 continues to tempPoints[2], and so
        // on up to the last point.
        0.until(tempPoints.size * 2 - 2).step(2).also { range ->
            for (index in range) {
                val controlPoint1 = controlPoints.getOrNull(index)
                val controlPoint2 = controlPoints.getOrNull(index + 1)
                val temPoint = tempPoints[index / 2 + 1]
                // Returns without stroking anything if a handle pair is missing for this segment.
                if (controlPoint1 == null || controlPoint2 == null) {
                    return
                }
                val (controlPoint1D, controlPoint1N) = controlPoint1
                val (controlPoint2D, controlPoint2N) = controlPoint2
                val (temPointD, temPointN) = temPoint
                // Only the first segment can belong to yesterday.
                if (index == 0 && isYesterday) {
                    yesterdayDayTempPath.cubicTo(
                        controlPoint1D.x,
                        controlPoint1D.y,
                        controlPoint2D.x,
                        controlPoint2D.y,
                        temPointD.x,
                        temPointD.y
                    )
                    yesterdayNightTempPath.cubicTo(
                        controlPoint1N.x,
                        controlPoint1N.y,
                        controlPoint2N.x,
                        controlPoint2N.y,
                        temPointN.x,
                        temPointN.y
                    )
                } else {
                    dayTempPath.cubicTo(
                        controlPoint1D.x,
                        controlPoint1D.y,
                        controlPoint2D.x,
                        controlPoint2D.y,
                        temPointD.x,
                        temPointD.y
                    )
                    nightTempPath.cubicTo(
                        controlPoint1N.x,
                        controlPoint1N.y,
                        controlPoint2N.x,
                        controlPoint2N.y,
                        temPointN.x,
                        temPointN.y
                    )
                }
            }
        }
        strokePaint.style = Paint.Style.STROKE
        // The yesterday curves are stroked only when the flag is set; otherwise those paths hold
        // just their moveTo and are not drawn.
        if (isYesterday) {
            strokePaint.strokeWidth = yesterdayTempLineWidth.toFloat()
            strokePaint.color = yesterdayDayTempLineColor
            canvas.drawPath(yesterdayDayTempPath, strokePaint)
            strokePaint.color = yesterdayNightTempLineColor
            canvas.drawPath(yesterdayNightTempPath, strokePaint)
        }
        strokePaint.strokeWidth = tempLineWidth.toFloat()
        strokePaint.color = dayTempLineColor
        canvas.drawPath(dayTempPath, strokePaint)
        strokePaint.color = nightTempLineColor
        canvas.drawPath(nightTempPath, strokePaint)

        // The same paint now fills the dots.
        strokePaint.style = Paint.Style.FILL
        strokePaint.strokeJoin

        // Point 0 takes the yesterday colors for its dots and labels when the flag is set, and
        // every other point takes today's colors; each branch also sets the label color that the
        // text below uses.
        tempPoints.forEachIndexed { index, (p1, p2) ->
            when (index) {
                0 -> {
                    if (isYesterday) {
                        strokePaint.color = yesterdayDayCircleColor
                        canvas.drawCircle(
                            p1.x,
                            p1.y,
                            tempCircleRadius.toFloat(),
                            strokePaint
                        )
                        strokePaint.color = yesterdayNightCircleColor
                        canvas.drawCircle(
                            p2.x,
                            p2.y,
                            tempCircleRadius.toFloat(),
                            strokePaint
                        )
                        paint.color = yesterdayTempTextColor
                    } else {
                        strokePaint.color = dayCircleColor
                        canvas.drawCircle(
                            p1.x,
                            p1.y,
                            tempCircleRadius.toFloat(),
                            strokePaint
                        )
                        strokePaint.color = nightCircleColor
                        canvas.drawCircle(
                            p2.x,
                            p2.y,
                            tempCircleRadius.toFloat(),
                            strokePaint
                        )
                        paint.color = tempTextColor
                    }
                }

                else -> {
                    strokePaint.color = dayCircleColor
                    canvas.drawCircle(
                        p1.x,
                        p1.y,
                        tempCircleRadius.toFloat(),
                        strokePaint
                    )
                    strokePaint.color = nightCircleColor
                    canvas.drawCircle(
                        p2.x,
                        p2.y,
                        tempCircleRadius.toFloat(),
                        strokePaint
                    )
                    paint.color = tempTextColor
                }
            }
            val (maxT, minT) = tempValues[index]
            // The day label is centered over its dot and raised half the text height plus 6 px
            // above it. The night label is pushed one and a half text heights plus 6 px down, so
            // it clears its dot.
            val maxTempText = "${trimTrailingZeros(maxT.toString())}°"
            paint.getTextBounds(maxTempText, 0, maxTempText.length, rect)
            canvas.drawText(
                maxTempText,
                0,
                maxTempText.length,
                p1.x - rect.width() / 2,
                p1.y - rect.height() / 2f - 6.0f,
                paint
            )
            val minTempText = "${trimTrailingZeros(minT.toString())}°"
            paint.getTextBounds(minTempText, 0, minTempText.length, rect)
            canvas.drawText(
                minTempText,
                0,
                minTempText.length,
                p2.x - rect.width() / 2,
                p2.y + rect.height() * 1.5f + 6.0f,
                paint
            )

        }


    }

    /**
     * Order matters: item views must exist before points are placed, temperatures and scale come
     * before points, and points before handles; invalidate then triggers a redraw.
     */
    fun setWeathers(weather: List<WeatherDetailEntity.DailyWeather?>?) {
        weathers = weather
        updateItemViews()
        getTempFromWeather()
        buildTempPoints()
        buildControlPoints()
        invalidate()
    }

    companion object

    /**
     * Hides the view for an empty list; otherwise it reuses, rebinds, trims or appends item views
     * so the row matches the list index by index.
     */
    fun updateItemViews() {
        val length = weathers.sizeOrZero()
        if (length <= 0) {
            setVisibility(GONE)
        } else {
            setVisibility(VISIBLE)
            for (i in 0 until max(length, itemContainer.childCount)) {
                val w = weathers.getOrNull(i)
                val child = itemContainer.getChildAt(i)
                when {
                    w != null && child != null && child is DailyWeatherTrendItemView -> {
                        child.bindWeather(w)
                    }

                    // Past the end of the list, all remaining children are removed in one call.
                    i >= length && child != null -> {
                        itemContainer.removeViews(i, itemContainer.childCount - i)
                    }

                    w != null && child == null -> {
                        DailyWeatherTrendItemView(context)
                            .apply {
                                this.bindWeather(w)
                                itemContainer.addView(this)
                            }
                    }

                    // Adds an unbound item when there is no child to reuse and no entry, for
                    // example for a null entry inside the list, which keeps item and temperature
                    // indices aligned.
                    child == null -> {
                        itemContainer.addView(DailyWeatherTrendItemView(context))
                    }
                }
            }
        }

    }


}
