/*
 * Draws a circular countdown ring: a full background circle in one colour and, over it, an arc
 * that starts at the top and grows with progress between min and max. Initial values and both
 * stroke paints are set once from styled attributes in init. onMeasure sizes the shared arcRect
 * and onDraw reads it, so nothing sensible is drawn before the first measure. The three setters
 * store a new value and call invalidate only when it differs, which schedules onDraw.
 */
package com.evtelix.adsdk.advideo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import sdk.base.res.AdSdkResIds
import app.util2.DensityUtils

/**
 * 短视频广告倒计时控件
 */
class VideoCountdownProgress @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    //最小值
    private var min = 0
    //最大值
    private var max = 0
    //弧的背景颜色
    private var backColor = 0
    //进度颜色
    private var progressColor = 0
    //笔触宽度
    private var strokeWidth = 0f
    //当前进度
    private var progress = 0

    //背景画笔
    private val backPaint: Paint
    //进度画笔
    private val progressPaint: Paint
    //圆弧所在矩形
    private val arcRect: RectF


    init {
        //获取自定义属性
        val typedArray =
            context.obtainStyledAttributes(attrs, AdSdkResIds.AdSdkCircleProgressBar)
        min = typedArray.getColor(AdSdkResIds.AdSdkCircleProgressBar_min, 0)
        max =
            typedArray.getColor(AdSdkResIds.AdSdkCircleProgressBar_max, 100)
        backColor = typedArray.getColor(
            AdSdkResIds.AdSdkCircleProgressBar_backColor,
            0
        )
        progressColor = typedArray.getColor(
            AdSdkResIds.AdSdkCircleProgressBar_progressColor,
            -1
        )
        strokeWidth =
            typedArray.getDimension(AdSdkResIds.AdSdkCircleProgressBar_progressWidth, DensityUtils.dp2px(2f))
        progress =
            typedArray.getInt(AdSdkResIds.AdSdkCircleProgressBar_progress, 0)
        // The typed array is released once all values are read and must not be touched afterwards.
        typedArray.recycle()
        backPaint = Paint()
        backPaint.style = Paint.Style.STROKE
        backPaint.isAntiAlias = true
        backPaint.strokeWidth = strokeWidth
        backPaint.color = backColor
        progressPaint = Paint()
        progressPaint.style = Paint.Style.STROKE
        progressPaint.isAntiAlias = true
        progressPaint.strokeWidth = strokeWidth
        progressPaint.color = progressColor
        arcRect = RectF()
    }


    /**
     * The arc starts at the top (-90°) and sweeps (progress - min) * 360 / total degrees; with min 0, max
     * 100 and progress 25 that is a 90° quarter circle.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val total = max - min
        // An empty or inverted range, such as min 0 and max 0, skips both arcs and also avoids a
        // division by zero.
        if (total <= 0) {
            return
        }
        //绘制背景
        canvas?.drawArc(arcRect, 0f, 360f, false, backPaint)
        //绘制进度
        canvas?.drawArc(arcRect, -90f, (progress - min) * 360f / total, false, progressPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val contentWidth = measuredWidth - paddingLeft - paddingRight
        val contentHeight = measuredHeight - paddingTop - paddingBottom
        // Subtracting the stroke width keeps the stroke, which is centred on the rectangle edge,
        // inside the content area: with 100 by 80 content and a 4 px stroke, the square is 76 px,
        // offset 12 px horizontally and 2 px vertically.
        val contentSize = contentWidth.coerceAtMost(contentHeight) - strokeWidth
        val left = paddingLeft + (contentWidth - contentSize) / 2f
        val top = paddingTop + (contentHeight - contentSize) / 2f
        arcRect.set(left, top, left + contentSize, top + contentSize)
    }

    /**
     * 设置最大值
     */
    fun setMax(max: Int) {
        if (this.max == max) {
            return
        }
        this.max = max
        invalidate()
    }

    /**
     * 设置最小值
     */
    fun setMin(min: Int) {
        if (this.min == min) {
            return
        }
        this.min = min
        invalidate()
    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Int) {
        // Progress is stored without clamping to min..max, so the sweep in onDraw can pass 360
        // degrees or drop below zero.
        if (this.progress == progress) {
            return
        }
        this.progress = progress
        invalidate()
    }
}
