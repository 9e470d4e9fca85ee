/*
 * Draws a line chart of integer scores over x labels, with five fixed y labels as levels. setData
 * stores the lists and reruns initPaintsAndLayout, which rebuilds every paint and derives
 * chartLeft and chartBottom from the label sizes. Each onDraw recomputes the column width and
 * point positions. It then draws the y labels, the x labels, guide lines through the selected
 * point, the polyline with its dots, and finally the highlighted point with its score tooltip, so
 * later layers sit on top. The draw helpers share the points array and overwrite selectedPoint and
 * nextPoint as scratch values.
 */
package com.ralrazo.home.fortune.view;

import app.util.ListUtilsKt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evtelix.calendar.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.DensityUtils;

public class LineChartView extends View {

	public Point[] points;
	public List<Integer> values = new ArrayList<Integer>();
	public List<String> yLabels = new ArrayList<String>();
	public List<String> xLabels = new ArrayList<String>();
	public Paint linePaint;
	public Paint axisPaint;
	public Paint labelPaint;
	public Paint pointPaint;
	public Paint highlightPaint;
	public Paint tooltipPaint; // 用于绘制 tooltip 内容（圆点和文字）

	public int chartBottom;
	public int chartLeft;
	public int levelSpacing = DensityUtils.dpToPx(20); // 每级间距
	public int columnWidth = 0; // 每列宽度
	public int labelGap = 20; // 轴标签与轴线间距
	public int labelHeight;
	public int labelWidth;
	public float axisTextSize = DensityUtils.dpToPx(14.0f); // 坐标轴标签字体大小
	public int labelPadding = 10; // X轴标签底部间距

	/**
	 * Starts at 0, so the first point is highlighted until another position is set.
	 */
	public int selectedPosition; // 选中的点位置（数据点索引）
	public int lineColor;
	public int axisTextColor; // 坐标轴标签颜色
	public int axisTextSelectedColor; // 坐标轴标签选中颜色
	public int axisLineColor; // 坐标轴线颜色
	/**
	 * Divides the level from computePoints: with 10, levels 0 to 40 become steps 0 to 4, one per
	 * default y label.
	 */
	public int scaleRange = 10; // 刻度范围分级，默认为10

	public Rect yLabelBounds;
	public Rect xLabelBounds;
	public Rect markerSize;  //标记点大小
	public int pointColor;
	public int tooltipTextColor; // tooltip 文字颜色
	public int tooltipTextSize;
	public int pointRadius;

	public Point selectedPoint;
	public Point nextPoint;
	public Rect tooltipSize;
	public RectF tooltipBounds;
	public Rect tooltipTextBounds = new Rect(); // tooltip 文字的边界
	public int tooltipOffset = 30; // 定义文字偏移量，用于调整文字和圆点的位置

	public LineChartView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initDefaults();
		initPaintsAndLayout();
	}

	public final void initDefaults() {
		// 加载默认y轴数据
		yLabels.add("小凶");
		yLabels.add("低迷");
		yLabels.add("平稳");
		yLabels.add("吉利");
		yLabels.add("大吉");

		tooltipSize = new Rect(0, 0, DensityUtils.dpToPx(40.0f), DensityUtils.dpToPx(20.0f)); // tooltip尺寸
		markerSize = new Rect(0, 0, DensityUtils.dpToPx(20.0f), DensityUtils.dpToPx(20.0f)); // 默认标记点大小
		tooltipBounds = new RectF(); // 初始化储存提示框的边界

		// 默认样式
		lineColor = getResources().getColor(R.color.linechart_line_color);
		axisTextColor = getResources().getColor(R.color.linechart_axis_text_color);
		axisTextSelectedColor = getResources().getColor(R.color.linechart_axis_text_color_selceted);
		axisLineColor = getResources().getColor(R.color.linechart_axis_line_color);
		pointColor = getResources().getColor(R.color.linechart_point_color);
		tooltipTextColor = getResources().getColor(android.R.color.white); // 默认 tooltip 文字颜色
		pointRadius = DensityUtils.dpToPx(4.0f);
		tooltipTextSize = DensityUtils.dpToPx(13.0f);
	}

	/**
	 * 初始化画笔和布局所需测量值
	 */
	public final void initPaintsAndLayout() {
		// 折线画笔
		linePaint = new Paint();
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(12);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);

		// 坐标轴线画笔
		axisPaint = new Paint();
		axisPaint.setColor(axisLineColor);
		axisPaint.setStrokeWidth(3);
		axisPaint.setAntiAlias(true);
		axisPaint.setStyle(Paint.Style.STROKE);

		// 坐标轴标签画笔
		labelPaint = new Paint();
		labelPaint.setTextSize(axisTextSize); // 使用可配置的字体大小
		labelPaint.setColor(axisTextColor);
		labelPaint.setAntiAlias(true);
		labelPaint.setStrokeWidth(2);

		// 点的画笔
		pointPaint = new Paint();
		pointPaint.setColor(pointColor);
		pointPaint.setStrokeWidth(2);
		pointPaint.setAntiAlias(true);
		pointPaint.setStyle(Paint.Style.STROKE);

		tooltipPaint = new Paint();
		tooltipPaint.setColor(tooltipTextColor);
		tooltipPaint.setTextSize(tooltipTextSize);
		tooltipPaint.setFakeBoldText(true);
		tooltipPaint.setAntiAlias(true);

		highlightPaint = new Paint();
		highlightPaint.setColor(pointColor);
		highlightPaint.setStrokeWidth(2);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setStyle(Paint.Style.FILL);

		yLabelBounds = new Rect();
		xLabelBounds = new Rect();

		// Only the last label of each list is measured. The wider and the taller of the two form
		// the label box used for the margins.
		if (yLabels.size() > 0) {
			labelPaint.getTextBounds(yLabels.get(yLabels.size() - 1), 0, yLabels.get(yLabels.size() - 1).length(), yLabelBounds);
		}
		if (xLabels != null && xLabels.size() > 0) {
			labelPaint.getTextBounds(xLabels.get(xLabels.size() - 1), 0, xLabels.get(xLabels.size() - 1).length(), xLabelBounds);
		}

		labelWidth = Math.max(yLabelBounds.width(), xLabelBounds.width());
		labelHeight = Math.max(yLabelBounds.height(), xLabelBounds.height());
		chartLeft = labelWidth + labelPadding + labelGap;
		// The y of the lowest level: label height, all gaps between levels, the tooltip height and
		// half a marker. With labelHeight 40, five labels, levelSpacing 60, tooltip 60 and marker
		// 60 it is 40 + 240 + 60 + 30 = 370.
		chartBottom = labelHeight + levelSpacing * (yLabels.size() - 1) + tooltipSize.height() + markerSize.height() / 2;
	}

	public void setData(List<Integer> values, List<String> xLabels) {
		// Null or empty input only hides the view and keeps the previous data; valid data shows
		// it again.
		if (values == null || values.size() <= 0 || xLabels == null || xLabels.size() <= 0) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			this.values = values;
			this.xLabels = xLabels;
			// Paints are recreated from the current colour fields, so colours set earlier through
			// the setters carry over; the label margins are remeasured with the new x labels.
			initPaintsAndLayout();
			invalidate();
		}
	}

	public void setAxisTextColors(int normalColor, int selectedColor) {
		this.axisTextColor = normalColor;
		this.axisTextSelectedColor = selectedColor;
		invalidate();
	}

	public void setSelectedPosition(int position) {
		// Checked against xLabels, not values; the draw helpers also skip a position beyond the
		// points array.
		if (position >= 0 && position < xLabels.size()) {
			this.selectedPosition = position;
			invalidate();
		}
	}

	public void setPointColor(int pointColor) {
		this.pointColor = pointColor;
		highlightPaint.setColor(pointColor);
		invalidate();
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		linePaint.setColor(lineColor);
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Column width is recomputed on each draw that has values. Measured width
		// 1000, chartLeft 100 and 7 values give 900 / 7 = 128.
		if (values != null && values.size() > 0) {
			columnWidth = (int) (1.0f * (getMeasuredWidth() - chartLeft) / values.size());
		}

		points = computePoints();

		Rect labelMeasureBounds = new Rect();
		labelPaint.setTextSize(axisTextSize);

		// 绘制Y轴标签
		for (int i = 0; i < yLabels.size(); i++) {
			// Label i sits on level i, counting up from chartBottom, which matches the rows
			// computePoints maps scores to.
			int currentY = chartBottom - levelSpacing * i;
			// 坐标轴刻度标签
			labelPaint.setTextAlign(Paint.Align.RIGHT);
			labelPaint.setColor(axisTextColor);
			labelPaint.getTextBounds(yLabels.get(i), 0, yLabels.get(i).length(), labelMeasureBounds);
			// Right-aligned so the text ends labelGap plus labelPadding left of the plot; raising
			// the baseline by height / 2.4 roughly centres it on the level line.
			canvas.drawText(yLabels.get(i), chartLeft - labelGap - labelPadding, currentY + labelMeasureBounds.height() / 2.4f, labelPaint);
		}

		// 绘制X轴标签
		if (xLabels != null) {
			for (int i = 0; i < xLabels.size(); i++) {
				labelPaint.setTextAlign(Paint.Align.LEFT);
				// The colour is reset for each label because the paint is shared; only the
				// selected column's label uses the selected colour.
				if (i == selectedPosition) {
					labelPaint.setColor(axisTextSelectedColor);
				} else {
					labelPaint.setColor(axisTextColor);
				}
				labelPaint.getTextBounds(xLabels.get(i), 0, xLabels.get(i).length(), labelMeasureBounds);
				// Each x label starts at its column centre minus width / 1.7, and its baseline
				// lies below chartBottom by its height, labelPadding and 10 dp.
				canvas.drawText(xLabels.get(i),
						(chartLeft + columnWidth / 2f - labelMeasureBounds.width() / 1.7f + columnWidth * i),
						(chartBottom + labelMeasureBounds.height() + labelPadding + DensityUtils.dpToPx(20.0f) / 2F),
						labelPaint);
			}
		}

		drawSelectedGuide(canvas);
		drawLines(canvas);
		drawSelectedPoint(canvas);
	}

	public final void drawSelectedGuide(Canvas canvas) {
		if (points == null || selectedPosition < 0 || selectedPosition >= points.length) {
			return;
		}
		// The horizontal guide spans every column at the selected point's height; the vertical
		// guide reaches tooltipOffset past the lowest and the highest levels.
		selectedPoint = points[selectedPosition];
		// 画横线
		canvas.drawLine(chartLeft, selectedPoint.y, chartLeft + values.size() * columnWidth, selectedPoint.y, axisPaint);
		// 横线下面绘制竖线：一个范围，对齐点
		canvas.drawLine(selectedPoint.x, chartBottom + tooltipOffset,
				selectedPoint.x, chartBottom - (yLabels.size() - 1) * levelSpacing - tooltipOffset, axisPaint);
	}

	public final void drawLines(Canvas canvas) {
		if (points == null) return;
		// n points give n - 1 segments. Each pass dots its start point and the last pass also dots
		// the end point, so a single point draws nothing.
		for (int i = 0; i < points.length - 1; i++) {
			selectedPoint = points[i];
			nextPoint = points[i + 1];

			// 绘制折线
			Path line = new Path();
			line.moveTo(selectedPoint.x, selectedPoint.y);
			line.lineTo(nextPoint.x, nextPoint.y);
			canvas.drawPath(line, linePaint);

			pointPaint.setColor(pointColor);
			pointPaint.setStyle(Paint.Style.FILL);
			// 画圆心
			canvas.drawCircle(selectedPoint.x, selectedPoint.y, pointRadius, pointPaint);

			if (i == points.length - 2) {
				pointPaint.setColor(pointColor);
				pointPaint.setStyle(Paint.Style.FILL);
				// 画圆心
				canvas.drawCircle(nextPoint.x, nextPoint.y, pointRadius, pointPaint);
			}
		}
	}

	public final void drawSelectedPoint(Canvas canvas) {
		if (points == null || selectedPosition < 0 || selectedPosition >= points.length) {
			return;
		}
		// A filled radius-15 circle in the point colour with a radius-8 centre in the tooltip text
		// colour forms the highlight.
		selectedPoint = points[selectedPosition];
		// 绘制高亮圆心（外圈）
		canvas.drawCircle(selectedPoint.x, selectedPoint.y, 15, highlightPaint);
		// 绘制高亮圆心
		canvas.drawCircle(selectedPoint.x, selectedPoint.y, 8, tooltipPaint);

		// tooltipBounds keeps top 0 while the box is drawn tooltipOffset lower, so the text
		// baseline below adds tooltipOffset back to land inside the box.
		float halfWidth = tooltipSize.width() / 2f;
		float height = tooltipSize.height();
		// 更新 tooltip 边界
		tooltipBounds.set(selectedPoint.x - halfWidth, 0, selectedPoint.x + halfWidth, height);

		float tooltipCorner = DensityUtils.dpToPx(100f);
		// 画提示框（圆角矩形）
		canvas.drawRoundRect(
				selectedPoint.x - halfWidth,
				tooltipOffset,
				selectedPoint.x + halfWidth,
				height + tooltipOffset,
				tooltipCorner,
				tooltipCorner,
				highlightPaint
		);

		// 绘制tooltip文字
		if (selectedPosition < values.size()) {
			// The score gets a 分 suffix and is centred horizontally using its measured bounds.
			String tooltipText = String.valueOf(values.get(selectedPosition)) + "分";
			tooltipPaint.getTextBounds(tooltipText, 0, tooltipText.length(), tooltipTextBounds);
			// 居中绘制文字
			canvas.drawText(
					tooltipText,
					tooltipBounds.left + (tooltipBounds.width() - tooltipTextBounds.width()) / 2f,
					tooltipBounds.top + tooltipBounds.height() / 2f + tooltipTextBounds.height() / 2f - 4f + tooltipOffset, // 调整垂直位置
					tooltipPaint
			);
		}
		labelPaint.setTextSize(tooltipTextSize);
		labelPaint.setColor(tooltipTextColor);
	}

	public final Point[] computePoints() {
		if (values == null) return null;
		// Empty values give an empty array, so the helpers draw no points or lines.
		Point[] points = new Point[values.size()];

		for (int i = 0; i < values.size(); i++) {
			int value = values.get(i);
			// 按分数区间映射到刻度级别
			int level = 0;
			// Score bands map to levels 0, 10, 20, 30 and 40: below 60, 60 to 69, 70 to 79, 80 to
			// 89, and 90 or above.
			if (value < 60) {
				level = 0;
			} else if (value < 70) {
				level = 10;
			} else if (value < 80) {
				level = 20;
			} else if (value < 90) {
				level = 30;
			} else {
				level = 40;
			}
			// level / scaleRange picks the y label row: a score of 75 gives level 20 and y =
			// chartBottom - 2 * levelSpacing, the row of the third y label.
			int y = (int) (chartBottom * 1.0 - level * levelSpacing * 1.0 / scaleRange);
			// x is the column centre; columnWidth / 2 uses integer division, so odd widths lose
			// half a pixel.
			int x = chartLeft + columnWidth / 2 + columnWidth * i;
			points[i] = new Point(x, y);
		}
		return points;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Under AT_MOST the height is the level span plus two label heights, two paddings, the
		// tooltip and a full marker, whatever size is offered.
		if (heightSpecMode == MeasureSpec.AT_MOST) {
			// 动态高度：Y标签、内边距、tooltip、标记点
			height = (ListUtilsKt.sizeOrZero(yLabels) - 1) * levelSpacing +
					labelHeight * 2 +
					labelPadding * 2 +
					tooltipSize.height() +
					markerSize.height();
		}
		if (widthSpecMode == MeasureSpec.AT_MOST) {
			// columnWidth comes from the previous onDraw. Before the first draw it is 0, so the
			// width is just chartLeft plus labelWidth.
			width = chartLeft + (ListUtilsKt.sizeOrZero(values) - 1) * columnWidth + labelWidth;
		}
		setMeasuredDimension(width, height);
	}
}
