/*
 * Draws a scrollable row of per-day weather items and paints day and night temperature curves,
 * dots and labels over them. setWeatherData runs four steps in a fixed order: bind child item
 * views, read temperatures and their range, map each day to a point, then build Bézier control
 * points, and finally invalidate. dispatchDraw draws the children first and then paints the chart
 * from dailyTempPoints, curvePoints and dailyTempValues, which every call of setWeatherData
 * rebuilds. When the first entry's date is yesterday, the first segment and first dots use the
 * separate yesterday colours and line width.
 */
package com.evtelix.huangli.weather.view.daily

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import common.base.utils.list.ListUtils

import com.evtelix.calendar.R
import com.evtelix.huangli.http.entity.weather.WeatherDetailEntity

import java.util.Calendar

import kotlin.math.max
import kotlin.math.min
import app.util2.DensityUtils
import app.ui.DateUtils2
import util.NumberUtils

/**
 * Both temperature series share one vertical scale, from maxTemp (the highest day value) at the
 * top to minTemp (the lowest night value) at the bottom of a lineAreaHeight band, and one column
 * per day.
 */
class DailyWeatherTrendView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    // 天气数据容器
    private val itemContainer: LinearLayout
    // 笔刷
    private val strokePaint = Paint().apply { isAntiAlias = true; style = Paint.Style.STROKE }
    private val fillPaint = Paint().apply { isAntiAlias = true; style = Paint.Style.FILL }
    // 路径
    private val dayLinePath = Path()
    private val nightLinePath = Path()
    private val yesterdayDayLinePath = Path()
    private val yesterdayNightLinePath = Path()
    // 天气数据
    private var weatherList: List<WeatherDetailEntity.DailyWeather>? = null
    // 每天温度数据
    private val dailyTempValues = mutableListOf<Pair<Float, Float>>()
    // 每天温度点
    private val dailyTempPoints = mutableListOf<Pair<PointF, PointF>>()
    // 温度曲线点
    private val curvePoints = mutableListOf<Pair<PointF, PointF>>()
    // 最大温度
    private var maxTemp = 0f
    // 最小温度
    private var minTemp = 0f
    // 温度区间
    private var tempRange = 0f
    // 白天曲线颜色
    private var dayLineColor = 0
    // 夜里曲线颜色
    private var nightLineColor = 0
    // 白天温度点颜色
    private var dayCircleColor = 0
    // 夜里温度点颜色
    private var nightCircleColor = 0
    // 昨天天气白天曲线颜色
    private var yesterdayDayLineColor = 0
    // 昨天天气夜里曲线颜色
    private var yesterdayNightLineColor = 0
    // 昨天天气白天温度点颜色
    private var yesterdayDayCircleColor = 0
    // 昨天天气夜里温度点颜色
    private var yesterdayNightCircleColor = 0
    // 温度文字大小
    private var tempTextSize = 0
    // 温度文字颜色
    private var tempTextColor = 0
    // 昨天天气温度文字颜色
    private var yesterdayTempTextColor = 0
    // 温度曲线宽度
    private var tempLineWidth = 0
    // 温度曲线点大小
    private var tempCircleRadius = 0
    // 昨天天气温度曲线宽度
    private var yesterdayTempLineWidth = 0
    // 每天天气的宽度
    private var weatherItemWidth = 0
    // 画线的区域高度
    private var lineAreaHeight = 0
    // item 之间的间隔
    private var itemSpacing = 0
    // 第一天是否为昨天天气
    private var hasYesterday = false
    // 文字的范围
    private val textBounds = Rect()

    init {
        itemContainer = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            // 显示分割线
            dividerDrawable = ContextCompat.getDrawable(context, R.drawable.divider_weather_list_vertical)
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        }
        // Marks the view as drawing its own content; the chart is painted in dispatchDraw on top
        // of the item views.
        setWillNotDraw(false)
        loadResources()
        addView(itemContainer)
    }

    /**
     * Trims a Float's text form for display: "25.0" loses its trailing zero and then its dot to
     * give "25", while "20.50" becomes "20.5"; blank or null input gives an empty string.
     */
    private fun formatTemperature(tempString: String?): String {
        if (tempString.isNullOrBlank()) return ""
        var temp = tempString
        // Trailing zeros are stripped only when a dot appears after the first character, so whole
        // numbers such as "100" keep their zeros.
        if (temp.indexOf(".") >0) {
            temp = temp.replace("0+?$".toRegex(), "")
            temp = temp.replace("[.]$".toRegex(), "")
        }
        return temp
    }

    /**
     * 计算曲线的平滑点
     */
    private fun computeCurvePoints() {
        // Produces 2n-2 control points for n temperature points: one for the first point, an
        // incoming and an outgoing one for each middle point, and one for the last. Curve segment
        // k uses entries 2k and 2k+1, so with three points the list is [c0, c1in, c1out, c2].
        curvePoints.clear()
        // With fewer than two points no curve exists and the list stays empty, which dispatchDraw
        // also checks.
        if (dailyTempPoints.size <= 1) return
        dailyTempPoints.forEachIndexed { index, pair ->
            if (index == 0) {
                // 第1个点的控制点，第一个点向第二个点的0.4处偏移
                val nextPair = dailyTempPoints[index + 1]
                val dayPoint = pair.first
                val nextDayPoint = nextPair.first
                val nightPoint = pair.second
                // The first control point sits 40% of the way toward the next column at the
                // point's own height, so the curve leaves the first dot horizontally; with x 0 and
                // 100 it is at x 40.
                val controlPoint1X = dayPoint.x + (nextDayPoint.x - dayPoint.x) * 0.4f
                val controlPoint1Y = dayPoint.y
                val controlPoint2Y = nightPoint.y
                curvePoints.add(
                    Pair(
                        PointF(controlPoint1X, controlPoint1Y), PointF(controlPoint1X, controlPoint2Y)
                    )
                )
            } else if (index != dailyTempPoints.size - 1) {
                // 中间点的前后两个控制点,取在与前后两点连线平行并经过该点的直线上
                val lastPair = dailyTempPoints[index - 1]
                val nextPair = dailyTempPoints[index + 1]
                val dayPoint = pair.first
                val lastDayPoint = lastPair.first
                val nextDayPoint = nextPair.first
                val nightPoint = pair.second
                val lastNightPoint = lastPair.second
                val nextNightPoint = nextPair.second
                // 温度点斜率
                val k1 = 1.0f * (nextDayPoint.y - lastDayPoint.y) / (nextDayPoint.x - lastDayPoint.x)
                val b1 = dayPoint.y - k1 * dayPoint.x
                // 控制点x坐标
                val controlX1 = dayPoint.x - (dayPoint.x - lastDayPoint.x) * 0.4f
                // 温度点斜率
                val k2 = 1.0f * (nextNightPoint.y - lastNightPoint.y) / (nextNightPoint.x - lastNightPoint.x)
                val b2 = nightPoint.y - k2 * nightPoint.x
                // 控制点x坐标
                val controlX2 = nightPoint.x - (nightPoint.x - lastNightPoint.x) * 0.4f
                // The incoming control is added before the outgoing one; dispatchDraw depends on
                // this order to pair them by segment.
                curvePoints.add(
                    Pair(
                        PointF(controlX1, k1 * controlX1 + b1), PointF(controlX2, k2 * controlX2 + b2)
                    )
                )
                // 控制点x坐标
                val controlX3 = dayPoint.x + (nextDayPoint.x - dayPoint.x) * 0.4f
                val controlX4 = nightPoint.x + (nextNightPoint.x - nightPoint.x) * 0.4f
                curvePoints.add(
                    Pair(
                        PointF(controlX3, k1 * controlX3 + b1), PointF(controlX4, k2 * controlX4 + b2)
                    )
                )
            } else {
                // 最后1个点的控制点，最后一个点向倒数第二个点的0.4处偏移
                val dayPoint = pair.first
                val nightPoint = pair.second
                val lastPair = dailyTempPoints[index - 1]
                val lastDayPoint = lastPair.first
                val lastNightPoint = lastPair.second
                // 控制点1的X坐标
                val controlPoint1X = dayPoint.x - (dayPoint.x - lastDayPoint.x) * 0.4f
                // 控制点的y坐标与温度点相同
                val controlPoint1y = dayPoint.y
                val controlPoint2y = nightPoint.y
                curvePoints.add(
                    Pair(
                        PointF(controlPoint1X, controlPoint1y), PointF(controlPoint1X, controlPoint2y)
                    )
                )
            }
        }
    }

    /**
     * 计算温度点的坐标,根据最高或者最低温度
     */
    private fun computeTempPoints() {
        // Points are derived from dailyTempValues plus each child's lineTopOffset, so bindItems
        // and getTempFromWeather must have run first.
        dailyTempPoints.clear()
        // Expects the item row to be child 0 and to hold one DailyWeatherTrendItemView per
        // temperature entry, in the same order.
        val linearLayout = getChildAt(0) as LinearLayout
        dailyTempValues.forEachIndexed { index, pair ->
            val dailyWeather = (linearLayout.getChildAt(index) as DailyWeatherTrendItemView)
            // The x value is the centre of the column; with item width 100 and spacing 1, index 2
            // gives 202 + 50 = 252.
            val pointX = (weatherItemWidth +
                itemSpacing) * index +
                weatherItemWidth / 2f
            // Higher temperatures get smaller y values: with max 30, min 20 and a band 100 high,
            // 25 lands 50 below the child's lineTopOffset.
            val dayPointY = (maxTemp - pair.first) * 1f / tempRange * lineAreaHeight +
                dailyWeather.lineTopOffset
            val nightPointY = (maxTemp - pair.second) * 1f / tempRange * lineAreaHeight +
                dailyWeather.lineTopOffset
            dailyTempPoints.add(Pair(PointF(pointX, dayPointY), PointF(pointX, nightPointY)))
        }
    }

    /**
     * 加载资源
     */
    private fun loadResources() {
        // Colours and sizes are read once at construction and reused for every draw.
        dayLineColor = ContextCompat.getColor(context, R.color.day_line_color)
        nightLineColor = ContextCompat.getColor(context, R.color.night_line_color)
        dayCircleColor = ContextCompat.getColor(context, R.color.day_circle_color)
        nightCircleColor = ContextCompat.getColor(context, R.color.night_circle_color)
        yesterdayDayLineColor = ContextCompat.getColor(context, R.color.yesterday_day_line_color)
        yesterdayNightLineColor = ContextCompat.getColor(context, R.color.yesterday_night_line_color)
        yesterdayDayCircleColor = ContextCompat.getColor(context, R.color.yesterday_day_circle_color)
        yesterdayNightCircleColor = ContextCompat.getColor(context, R.color.yesterday_night_circle_color)
        tempTextColor = ContextCompat.getColor(context, R.color.temp_text_color)
        yesterdayTempTextColor = ContextCompat.getColor(context, R.color.yesterday_temp_text_color)
        val resources = context.resources
        tempTextSize = resources.getDimensionPixelSize(R.dimen.temp_text_size)
        tempLineWidth = resources.getDimensionPixelSize(R.dimen.temp_line_width)
        tempCircleRadius = resources.getDimensionPixelSize(R.dimen.temp_circle_radius)
        yesterdayTempLineWidth = resources.getDimensionPixelSize(R.dimen.yesterday_temp_line_width)
        weatherItemWidth = resources.getDimensionPixelSize(R.dimen.weather_item_width)
        lineAreaHeight = resources.getDimensionPixelSize(R.dimen.weather_line_area_height)
        // itemSpacing is the horizontal gap added between columns when computing x positions.
        itemSpacing = DensityUtils.dp2px(0.5f)
        // Only fillPaint draws labels, so the text size is set on it once.
        fillPaint.textSize = tempTextSize.toFloat()
    }

    /**
     * 绑定数据
     */
    private fun bindItems() {
        // Reuses existing item views; the loop runs over whichever is longer, the data list or the
        // current children.
        val itemCount = ListUtils.getSize(weatherList)
        // An empty or null list hides the whole view; existing children and computed points are
        // left as they are.
        if (itemCount <= 0) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        val maxCount = max(itemCount, itemContainer.childCount)
        for (i in 0 until maxCount) {
            val weather = ListUtils.getItem(weatherList, i)
            val child = itemContainer.getChildAt(i)
            if (weather != null && child != null && child is DailyWeatherTrendItemView) {
                child.bind(weather)
            } else if (weather == null && child != null) {
                // The first index with no data removes this child and all later ones; e.g. 7
                // children and 5 items removes 2 views at index 5, and later iterations find
                // neither data nor child.
                itemContainer.removeViews(i, itemContainer.childCount - i)
            } else if (weather != null && child == null) {
                val itemView = DailyWeatherTrendItemView(context)
                itemView.bind(weather)
                itemContainer.addView(itemView)
            }
        }
    }

    /**
     * 获取每一天的白天黑夜温度
     */
    private fun getTempFromWeather() {
        // An empty list returns early, leaving the previous temperatures, range and yesterday flag
        // in place.
        if (ListUtils.getSize(weatherList) <= 0) return
        dailyTempValues.clear()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }
        weatherList?.forEachIndexed { i, weather ->
            // 获取白天温度
            val dayTemp = NumberUtils.parseFloat(weather?.dayTemp, 0f)
            // 获取夜晚温度
            val nightTemp = NumberUtils.parseFloat(weather?.nightTemp, 0f)
            dailyTempValues.add(Pair(dayTemp, nightTemp))
            // The first entry seeds the extremes and decides, by comparing its date with today
            // minus one day, whether it is yesterday.
            if (i == 0) {
                maxTemp = dayTemp
                minTemp = nightTemp
                hasYesterday = DateUtils2.isSameDay(yesterday, weather?.weatherCalendar)
            } else {
                // 获取最高温度点
                maxTemp = max(maxTemp, dayTemp)
                // 获取最低温度点
                minTemp = min(minTemp, nightTemp)
            }
        }
        // 计算温度的区间
        tempRange = (maxTemp - minTemp).takeIf { it != 0f } ?: 1f
    }

    /**
     * Public entry point; the call order matters because each step reads what the previous one
     * wrote, and invalidate triggers dispatchDraw with the new points.
     */
    fun setWeatherData(list: List<WeatherDetailEntity.DailyWeather>?) {
        weatherList = list
        bindItems()
        getTempFromWeather()
        computeTempPoints()
        computeCurvePoints()
        invalidate()
    }

    /**
     * Painting after super.dispatchDraw places the curves, dots and labels over the item views.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        // Paths are rebuilt on every draw from the stored points.
        dayLinePath.reset()
        nightLinePath.reset()
        yesterdayDayLinePath.reset()
        yesterdayNightLinePath.reset()
        if (dailyTempPoints.size <= 1) return
        val firstPointPair = dailyTempPoints[0]
        // The yesterday paths always start at the first point but are stroked only when
        // hasYesterday is true.
        yesterdayDayLinePath.moveTo(firstPointPair.first.x, firstPointPair.first.y)
        yesterdayNightLinePath.moveTo(firstPointPair.second.x, firstPointPair.second.y)
        val secondPointPair = dailyTempPoints[1]
        // When the first day is yesterday, the main curves start at the second point, because the
        // first segment goes into the yesterday paths.
        if (hasYesterday) {
            dayLinePath.moveTo(secondPointPair.first.x, secondPointPair.first.y)
            nightLinePath.moveTo(secondPointPair.second.x, secondPointPair.second.y)
        } else {
            dayLinePath.moveTo(firstPointPair.first.x, firstPointPair.first.y)
            nightLinePath.moveTo(firstPointPair.second.x, firstPointPair.second.y)
        }
        var i = 0
        // Runs n-1 times with i stepping by 2 through curvePoints; segment i/2 ends at point
        // i/2+1, so for three points i = 0 reaches point 1 and i = 2 reaches point 2.
        while (i < dailyTempPoints.size * 2 - 2) {
            val controlPair1 = ListUtils.getItem(curvePoints, i)
            val controlPair2 = ListUtils.getItem(curvePoints, i + 1)
            val pointPair = dailyTempPoints[i / 2 + 1]
            // If the control list is short, drawing stops here before any path, dot or label is
            // painted.
            if (controlPair1 == null || controlPair2 == null) return
            val controlDayPoint1 = controlPair1.first
            val controlDayPoint2 = controlPair2.first
            val dayPoint = pointPair.first
            val controlNightPoint1 = controlPair1.second
            val controlNightPoint2 = controlPair2.second
            val nightPoint = pointPair.second
            // Only the first segment, and only when it starts at yesterday, goes into the
            // yesterday paths.
            if (i == 0 && hasYesterday) {
                yesterdayDayLinePath.cubicTo(
                    controlDayPoint1.x, controlDayPoint1.y,
                    controlDayPoint2.x, controlDayPoint2.y,
                    dayPoint.x, dayPoint.y
                )
                yesterdayNightLinePath.cubicTo(
                    controlNightPoint1.x, controlNightPoint1.y,
                    controlNightPoint2.x, controlNightPoint2.y,
                    nightPoint.x, nightPoint.y
                )
            } else {
                dayLinePath.cubicTo(
                    controlDayPoint1.x, controlDayPoint1.y,
                    controlDayPoint2.x, controlDayPoint2.y,
                    dayPoint.x, dayPoint.y
                )
                nightLinePath.cubicTo(
                    controlNightPoint1.x, controlNightPoint1.y,
                    controlNightPoint2.x, controlNightPoint2.y,
                    nightPoint.x, nightPoint.y
                )
            }
            i += 2
        }
        strokePaint.style = Paint.Style.STROKE
        // Yesterday curves are stroked first with their own width, so today's curves paint over
        // them where they meet.
        if (hasYesterday) {
            strokePaint.strokeWidth = yesterdayTempLineWidth.toFloat()
            strokePaint.color = yesterdayDayLineColor
            canvas?.drawPath(yesterdayDayLinePath, strokePaint)
            strokePaint.color = yesterdayNightLineColor
            canvas?.drawPath(yesterdayNightLinePath, strokePaint)
        }
        strokePaint.strokeWidth = tempLineWidth.toFloat()
        strokePaint.color = dayLineColor
        canvas?.drawPath(dayLinePath, strokePaint)
        strokePaint.color = nightLineColor
        canvas?.drawPath(nightLinePath, strokePaint)
        // The same paint is switched to FILL for the dots, and its stroke width no longer affects
        // them.
        strokePaint.style = Paint.Style.FILL
        strokePaint.strokeJoin
        dailyTempPoints.forEachIndexed { index, pointPair ->
            val dayPoint = pointPair.first
            val nightPoint = pointPair.second
            val tempTextColor: Int
            // The first dot pair and its labels use the yesterday colours when the first day is
            // yesterday.
            if (index == 0 && hasYesterday) {
                strokePaint.color = yesterdayDayCircleColor
                canvas?.drawCircle(dayPoint.x, dayPoint.y, tempCircleRadius.toFloat(), strokePaint)
                strokePaint.color = yesterdayNightCircleColor
                canvas?.drawCircle(nightPoint.x, nightPoint.y, tempCircleRadius.toFloat(), strokePaint)
                tempTextColor = yesterdayTempTextColor
            } else {
                strokePaint.color = dayCircleColor
                canvas?.drawCircle(dayPoint.x, dayPoint.y, tempCircleRadius.toFloat(), strokePaint)
                strokePaint.color = nightCircleColor
                canvas?.drawCircle(nightPoint.x, nightPoint.y, tempCircleRadius.toFloat(), strokePaint)
                tempTextColor = this.tempTextColor
            }
            fillPaint.color = tempTextColor
            strokePaint.color = Color.WHITE
            // A white disc smaller by the line width is drawn over each coloured dot to leave a
            // ring; radius 6 and width 2 give a ring 2 wide.
            canvas?.drawCircle(dayPoint.x, dayPoint.y, (tempCircleRadius - tempLineWidth).toFloat(), strokePaint)
            canvas?.drawCircle(nightPoint.x, nightPoint.y, (tempCircleRadius - tempLineWidth).toFloat(), strokePaint)
            val weatherPair = dailyTempValues[index]
            // Labels show the parsed Float, so "25" from the data prints as "25°" after
            // formatTemperature trims "25.0".
            var text: String = formatTemperature(weatherPair.first.toString())
            text += "°"
            fillPaint.getTextBounds(text, 0, text.length, textBounds)
            // Labels are centred on the dot; the day label's baseline sits half the text height
            // plus 6 above the dot, and the night label's sits 1.5 text heights plus 6 below it.
            canvas?.drawText(
                text, 0, text.length, (dayPoint.x - textBounds.width() / 2).toFloat(),
                dayPoint.y - textBounds.height() / 2f - 6, fillPaint
            )
            text = formatTemperature(weatherPair.second.toString())
            text += "°"
            fillPaint.getTextBounds(text, 0, text.length, textBounds)
            canvas?.drawText(
                text, 0, text.length, (nightPoint.x - textBounds.width() / 2).toFloat(),
                nightPoint.y + textBounds.height() * 1.5f + 6, fillPaint
            )
        }
    }
}
