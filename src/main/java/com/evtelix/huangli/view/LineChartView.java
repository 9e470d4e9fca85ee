/*
 * Draws a smoothed line chart of scores, with one column per entry and its X label below it. Each
 * score is mapped to one of five levels labelled on the Y axis. setData stores the scores and
 * labels and calls initPaints, which rebuilds the paints and derives the chart's left edge and
 * baseline from the label sizes. onDraw then splits the measured width into columns, computes the
 * points, and draws the Y labels, the X labels, a crosshair for the selected column, the curve
 * with its dots, and a score tooltip at the top. currentPoint and nextPoint are scratch fields
 * that each drawing step overwrites.
 */
package com.evtelix.huangli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import core.base.general.util.ListUtils;

import com.evtelix.calendar.R;

import java.util.ArrayList;
import java.util.List;
import app.util2.DensityUtils;

public class LineChartView extends View {
    private List<Integer> scores = new ArrayList<>();

    //纵坐标
    private List<String> yLabels = new ArrayList<>();

    //横坐标
    private List<String> xLabels = new ArrayList<>();

    //Y轴刻度间距
    private int yStep = DensityUtils.dpToPx(20f);

    //X轴刻度间距
    private int xStep = 0;

    //画纵坐标刻度与绘制区域的间隔
    private int rightPadding = 20;

    //刻度文本的大小
    private float axisTextSize = DensityUtils.dpToPx(13f);

    //文本与刻度之间的间距
    private int labelPadding = 10;

    /**
     * Index of the highlighted column, 0 until set; it gets the selected label color, the
     * crosshair and the tooltip.
     */
    private int selectedPosition;

    //纵坐标每个刻度对应的数值范围
    private int valueRange = 10;

    //Label文本的最大宽度
    private int textWidth;

    //Label文本的最大高度
    private int textHeight;

    //绘制区域的左边界
    private int chartLeft;
    //Y轴的底部与原点Y距离
    private int chartBottom;

    private Rect yLabelBounds;
    private Rect xLabelBounds;

    //画线的画笔
    private Paint linePaint;
    //画背景线的画笔
    private Paint axisPaint;
    //画文字的画笔
    private Paint textPaint;
    //画交点的画笔
    private Paint pointPaint;
    //画tooltip字的画笔
    private Paint tooltipTextPaint;
    //画tooltip背景的画笔
    private Paint tooltipBackgroundPaint;

    //点坐标数组
    private Point[] points;
    //当前点坐标
    private Point currentPoint;
    //下一个点坐标
    private Point nextPoint;

    private int lineColor;

    private int axisTextColor;

    private int selectedTextColor;

    private int axisLineColor;

    private int pointColor;

    private int pointInnerColor;

    private int pointRadius;

    private int pointStrokeWidth;

    //选中提示框的大小
    private Rect leftLabelBounds;

    /**
     * Only its height is used: half of it in chartBottom and all of it in the wrapped height.
     */
    private Rect bottomLabelBounds;

    /**
     * Bounds of the tooltip pill, overwritten on each draw.
     */
    private RectF tooltipRect;

    private Rect tooltipTextBounds = new Rect();

    private int tooltipTextSize;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initData();
        initPaints();
    }

    private void initData() {
        // Y labels are listed bottom to top: index i is drawn i steps above chartBottom and
        // matches score level i.
        yLabels.add("小凶");
        yLabels.add("低迷");
        yLabels.add("平淡");
        yLabels.add("小吉");
        yLabels.add("大吉");

        // Gives the tooltip pill size of 34 by 21 dp; its height also reserves room above the top
        // Y label in chartBottom.
        leftLabelBounds = new Rect(0, 0, DensityUtils.dpToPx(34f), DensityUtils.dpToPx(21f));
        bottomLabelBounds = new Rect(0, 0, DensityUtils.dpToPx(20f), DensityUtils.dpToPx(20f));
        tooltipRect = new RectF();

        lineColor = getResources().getColor(R.color.linechart_line_color);
        axisTextColor = getResources().getColor(R.color.linechart_axis_text_color);
        selectedTextColor = getResources().getColor(R.color.linechart_axis_text_color_selceted);
        axisLineColor = getResources().getColor(R.color.linechart_axis_line_color);
        pointColor = getResources().getColor(R.color.linechart_point_color);
        pointInnerColor = getResources().getColor(android.R.color.white);
        pointRadius = DensityUtils.dpToPx(4f);
        pointStrokeWidth = DensityUtils.dpToPx(1.5f);
        tooltipTextSize = DensityUtils.dpToPx(12f);
    }

    /**
     * Crosshair through the selected point: a horizontal line across all columns at its y, and a
     * vertical line from the baseline up to one step above the top Y label.
     */
    private void drawSelectedLine(Canvas canvas) {
        if (points == null || selectedPosition < 0 || selectedPosition >= points.length) {
            return;
        }
        currentPoint = points[selectedPosition];
        canvas.drawLine(chartLeft, currentPoint.y, chartLeft + scores.size() * xStep, currentPoint.y, axisPaint);
        canvas.drawLine(currentPoint.x, chartBottom, currentPoint.x, chartBottom - yLabels.size() * yStep, axisPaint);
    }

    private void drawLineAndPoints(Canvas canvas) {
        if (points == null) return;
        // Each adjacent pair is joined by one cubic curve, so n points give n-1 segments; a single
        // score draws neither a curve nor a dot.
        for (int i = 0; i < points.length - 1; i++) {
            currentPoint = points[i];
            nextPoint = points[i + 1];

            // Both control points share the midpoint x and take the y of their own end, so the
            // curve leaves and enters each point level. E.g. points (100,50) and (160,90) use
            // controls (130,50) and (130,90).
            int controlX = (currentPoint.x + nextPoint.x) / 2;
            Point controlPoint1 = new Point();
            Point controlPoint2 = new Point();

            //第一个控制点坐标
            controlPoint1.y = currentPoint.y;
            controlPoint1.x = controlX;

            //第二个控制点坐标
            controlPoint2.y = nextPoint.y;
            controlPoint2.x = controlX;

            Path path = new Path();
            path.moveTo(currentPoint.x, currentPoint.y);
            path.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x,
                    controlPoint2.y, nextPoint.x, nextPoint.y);
            canvas.drawPath(path, linePaint);
            // Each dot is a filled circle in pointColor with a white ring of pointStrokeWidth
            // drawn over it.
            pointPaint.setColor(pointColor);
            pointPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(currentPoint.x, currentPoint.y, pointRadius, pointPaint);
            pointPaint.setColor(Color.WHITE);
            pointPaint.setStrokeWidth(pointStrokeWidth);
            pointPaint.setStyle(Paint.Style.STROKE);

            canvas.drawCircle(currentPoint.x, currentPoint.y, pointRadius, pointPaint);
            // The loop only draws the start point of each segment, so the last segment also draws
            // its end point.
            if (i == points.length - 2) {
                pointPaint.setColor(pointColor);
                pointPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(nextPoint.x, nextPoint.y, pointRadius, pointPaint);

                pointPaint.setColor(Color.WHITE);
                pointPaint.setStrokeWidth(pointStrokeWidth);
                pointPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(nextPoint.x, nextPoint.y, pointRadius, pointPaint);
            }
        }
    }

    /**
     * Scores fall into bands of ten: below 60 is 0, 60 to 69 is 10, and so on up to 40 for 90 and
     * above. With valueRange 10, each band lifts the point by one yStep. E.g. 75 becomes 20 and
     * sits 2 × yStep above chartBottom, on the third Y label.
     */
    private Point[] computePoints() {
        if (scores == null) return null;
        Point[] points = new Point[scores.size()];
        int size = scores.size();
        for (int i = 0; i < size; i++) {
            int value = scores.get(i);
            int realValue;
            if (value < 60) {
                realValue = 0;
            } else if (value < 70) {
                realValue = 10;
            } else if (value < 80) {
                realValue = 20;
            } else if (value < 90) {
                realValue = 30;
            } else { // 不小于90
                realValue = 40;
            }
            int y = (int) ((chartBottom * 1.0 - realValue * yStep * 1.0 / valueRange));
            // Centered in its column, e.g. chartLeft 100, xStep 60 and index 2 give 100 + 30 + 120
            // = 250.
            int x = chartLeft + xStep / 2 + xStep * i;

            points[i] = new Point(x, y);
        }
        return points;
    }

    private void initPaints() {
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(6f);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        axisPaint = new Paint();
        axisPaint.setColor(axisLineColor);
        axisPaint.setStrokeWidth(3);
        axisPaint.setAntiAlias(true);
        axisPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setTextSize(axisTextSize);
        textPaint.setColor(axisTextColor);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(2);

        pointPaint = new Paint();
        pointPaint.setColor(pointColor);
        pointPaint.setStrokeWidth(2);
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.STROKE);

        tooltipTextPaint = new Paint();
        tooltipTextPaint.setColor(pointInnerColor);
        tooltipTextPaint.setTextSize(tooltipTextSize);
        tooltipTextPaint.setAntiAlias(true);

        tooltipBackgroundPaint = new Paint();
        tooltipBackgroundPaint.setColor(pointColor);
        tooltipBackgroundPaint.setStrokeWidth(2);
        tooltipBackgroundPaint.setAntiAlias(true);
        tooltipBackgroundPaint.setStyle(Paint.Style.FILL);


        // Label sizes come from the last entry of each list only, and the larger width and the
        // larger height of the two are kept for layout.
        yLabelBounds = new Rect();
        xLabelBounds = new Rect();


        //计算Y轴、X轴Label显示的大小
        if (yLabels.size() > 0) {
            textPaint.getTextBounds(yLabels.get(yLabels.size() - 1), 0, yLabels.get(yLabels.size() - 1).length(), yLabelBounds);
        }
        if (xLabels != null && xLabels.size() > 0) {
            textPaint.getTextBounds(xLabels.get(xLabels.size() - 1), 0, xLabels.get(xLabels.size() - 1).length(), xLabelBounds);
        }
        textWidth = Math.max(yLabelBounds.width(), xLabelBounds.width());
        textHeight = Math.max(yLabelBounds.height(), xLabelBounds.height());

        // Y labels are right-aligned at chartLeft - rightPadding - labelPadding, which equals
        // textWidth, so they span from 0 to textWidth.
        chartLeft = textWidth + labelPadding + rightPadding;
        // Baseline of the lowest level: four steps for the labels above it, one text height, the
        // tooltip height and half the bottom label area.
        chartBottom = yStep * (yLabels.size() - 1) + textHeight + leftLabelBounds.height() + bottomLabelBounds.height() / 2;
    }

    /**
     * Draws a pill at the top edge, centered on the selected point, with a corner radius far above
     * its height, and the score followed by 分 inside it.
     */
    private void drawTooltip(Canvas canvas) {
        if (points == null || selectedPosition < 0 || selectedPosition >= points.length) {
            return;
        }
        currentPoint = points[selectedPosition];

        float width = leftLabelBounds.width() / 2f;
        float height = leftLabelBounds.height();

        tooltipRect.set(currentPoint.x - width, 0, currentPoint.x + width, height);

        int radius = DensityUtils.dpToPx(100f);
        canvas.drawRoundRect(currentPoint.x - width, 0, currentPoint.x + width, height, radius, radius, tooltipBackgroundPaint);

        if (selectedPosition < scores.size()) {
            String text = String.valueOf(scores.get(selectedPosition)) + "分";
            tooltipTextPaint.getTextBounds(text, 0, text.length(), tooltipTextBounds);
            // The text is centered horizontally; vertically its baseline sits half its bound
            // height below the pill's center, moved up 4 px.
            float x = tooltipRect.left + (tooltipRect.width() - tooltipTextBounds.width()) / 2f;
            canvas.drawText(text, x, tooltipRect.top + tooltipRect.height() / 2f + tooltipTextBounds.height() / 2f - 4f, tooltipTextPaint);
        }

        textPaint.setTextSize(axisTextSize);
        textPaint.setColor(pointInnerColor);
    }

    public void setAxisTextColors(int color, int selectedTextColor) {
        axisTextColor = color;
        this.selectedTextColor = selectedTextColor;
        invalidate();
    }

    /**
     * Null or empty scores or labels hide the view and keep the previous data. Otherwise
     * initPaints runs again, so label bounds, chartLeft and chartBottom follow the new X labels
     * and the paints take the current colors.
     */
    public void setData(List<Integer> scores, List<String> daysOfWeek) {
        if (scores == null || scores.size() <= 0) {
            setVisibility(View.GONE);
            return;
        }
        if (daysOfWeek == null || daysOfWeek.size() <= 0) {
            setVisibility(View.GONE);
            return;
        }
        this.scores = scores;
        this.xLabels = daysOfWeek;
        initPaints();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 没有数据时不计算，避免除以0
        if (scores != null && scores.size() > 0) {
            // E.g. width 520, chartLeft 100 and 7 scores give 420 / 7 = 60 pixels per column;
            // fractions are truncated.
            xStep = (int) ((getMeasuredWidth() - chartLeft) * 1.0f / scores.size());
        }

        points = computePoints();

        //画Y轴刻度
        for (int i = 0; i < yLabels.size(); i++) {
            // The baseline of the level i label is i steps above chartBottom, the same y that
            // computePoints gives a score in that band.
            int y = chartBottom - yStep * i;
            textPaint.setTextAlign(Paint.Align.RIGHT);
            textPaint.setColor(axisTextColor);
            canvas.drawText(yLabels.get(i), chartLeft - rightPadding - labelPadding, y, textPaint);
        }

        //画X轴刻度
        if (xLabels != null) {
            for (int i = 0; i < xLabels.size(); i++) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                if (i == selectedPosition) {
                    textPaint.setColor(selectedTextColor);
                } else {
                    textPaint.setColor(axisTextColor);
                }
                Rect rect = new Rect();
                textPaint.getTextBounds(xLabels.get(i), 0, xLabels.get(i).length(), rect);
                // Each label is centered in its column by its own measured width; its baseline
                // sits below chartBottom by its height, labelPadding and 10 dp.
                float xLabel = chartLeft + (xStep / 2f) - rect.width() / 2f + xStep * i;
                canvas.drawText(xLabels.get(i), xLabel, chartBottom + rect.height() + labelPadding + DensityUtils.dpToPx(20f) / 2f, textPaint);
            }
        }

        //画选中区域对应的线
        drawSelectedLine(canvas);
        //画折线和点
        drawLineAndPoints(canvas);
        //画选中的Tip
        drawTooltip(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (heightModel == MeasureSpec.AT_MOST) {
            // Wrapped height: two text heights, two paddings, four Y steps, and the tooltip and
            // bottom label heights.
            height = textHeight * 2 + labelPadding * 2 + (ListUtils.getSize(yLabels) - 1) * yStep + leftLabelBounds.height() + bottomLabelBounds.height();
        }

        if (widthModel == MeasureSpec.AT_MOST) {
            // xStep is set only in onDraw, so before the first draw this width covers just
            // textWidth plus chartLeft.
            width = textWidth + chartLeft + (ListUtils.getSize(scores) - 1) * xStep;
        }
        setMeasuredDimension(width, height);
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public void setPointColor(int color) {
        pointColor = color;
        invalidate();
    }

    public void setSelectedPosition(int position) {
        // Positions outside the X labels are ignored, so a call before setData, while the list is
        // empty, changes nothing.
        if (position < 0 || position >= xLabels.size()) return;
        this.selectedPosition = position;
        invalidate();
    }
}
