/*
 * Draws a line chart of day and night temperatures over a run of days, one evenly spaced column
 * per day, with each series in its own colour. setTemperatures stores the arrays, finds the
 * overall high and low across both series, and sizes the point buffers. onDraw then maps each
 * temperature to a y position within that range, fills the buffers with segment endpoints, and
 * draws the lines, then dots and degree labels on top of them. When hasYesterday is set, the first
 * segment of each series is drawn dashed. Nothing is drawn until setTemperatures has accepted two
 * arrays of equal length.
 */
package com.dalvetia.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * 天气温度折线图
 */

public class ZPWeatherTempView extends View {

    // View高度中，最高温度点和最低温度点龄View两边的距离
    private final int verticalOffsetDip = 25;

    // 温度连接线的粗细
    private final int lineWidthDip = 2;
    /**
     * Length in dip of each dash and of each gap in the dashed first segment.
     */
    private final int lineDashWidthDip = 3;

    // 气温点的半径
    private final int circleRadiusDip = 5;

    /**
     * Highest and lowest temperature across both series, used as the shared vertical range in
     * onDraw.
     */
    private int highTemp;
    private int[] dayTemps;
    /**
     * Segment buffers for Canvas.drawLines, holding four floats (x1, y1, x2, y2) per pair of
     * neighbouring days, so n days give (n - 1) * 4 values.
     */
    private float[] dayPoints;

    private int lowTemp;
    private int[] nightTemps;
    private float[] nightPoints;

    private Paint linePaint;
    private float verticalOffset;
    private DashPathEffect lineDash;

    private Paint circlePaint;
    private float circleRadius;

    // 气温
    private int dayColor = 0xFFFFBB00;
    private int nightColor = 0xFF00BBFF;

    private final int tempSize = 14; // sp
    private int tempColor = Color.WHITE;
    private final int tempOffsetDip = 15;

    private Paint tempPaint;
    private float tempOffset;
    /**
     * Half the sum of the font's top and bottom; subtracting it from a y value centres the text
     * vertically on that y.
     */
    private float tempBaselineOffset;

    //是否有昨天的天气
    private boolean hasYesterday = true;

    public ZPWeatherTempView(Context context) {
        this(context, null);
    }

    public ZPWeatherTempView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZPWeatherTempView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        // 为了一些色彩特效 (DashPathEffect)
        try {
            // A failure to set the layer type is only logged, and initialisation continues.
            ZPWeatherTempView.this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();

        verticalOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, verticalOffsetDip, dm);

        // linePaint
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineWidthDip, dm);
        linePaint.setStrokeWidth(lineWidth);
        float lineDashWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineDashWidthDip, dm);
        // Equal on and off lengths give evenly spaced dashes; the phase of 1 shifts the start of
        // the pattern by one pixel.
        lineDash = new DashPathEffect(new float[] {lineDashWidth, lineDashWidth}, 1);

        // circlePaint
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleRadiusDip, dm);

        // tempPaint
        tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempPaint.setColor(tempColor);
        tempPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tempSize, dm));
        tempPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = tempPaint.getFontMetrics();
        tempBaselineOffset = (fm.top + fm.bottom) / 2;
        tempOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tempOffsetDip, dm);
    }

    /**
     * Arrays of different lengths are ignored, and passing the same two array instances again
     * returns early, so values changed in place are not re-scanned; both arrays need at least one
     * element, because their first entries seed the range.
     */
    public void setTemperatures(int[] dayTemps, int[] nightTemps) {
        if (dayTemps.length != nightTemps.length) {
            return;
        }
        if (this.dayTemps == dayTemps && this.nightTemps == nightTemps) {
            return;
        }
        this.dayTemps = dayTemps;
        this.nightTemps = nightTemps;
        highTemp = dayTemps[0];
        lowTemp = nightTemps[0];
        // Both series share one range: for example, days {30, 28} and nights {20, 18} give
        // highTemp 30 and lowTemp 18.
        for (int i = 0; i < dayTemps.length; i++) {
            int dayTemp = dayTemps[i];
            int nightTemp = nightTemps[i];
            if (dayTemp > highTemp) {
                highTemp = dayTemp;
            }
            if (nightTemp > highTemp) {
                highTemp = nightTemp;
            }
            if (dayTemp < lowTemp) {
                lowTemp = dayTemp;
            }
            if (nightTemp < lowTemp) {
                lowTemp = nightTemp;
            }
        }
        dayPoints = new float[(dayTemps.length - 1) * 4];
        nightPoints = new float[(nightTemps.length - 1) * 4];
        // invalidate schedules onDraw, where the buffers are filled; setHasYesterday does not
        // invalidate, so a change to it shows only on the next draw.
        invalidate();
    }

    public void setHasYesterday(boolean hasYesterday) {
        this.hasYesterday = hasYesterday;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dayTemps == null || nightTemps == null) {
            return;
        }

        int w = ZPWeatherTempView.this.getWidth() - ZPWeatherTempView.this.getPaddingLeft() - ZPWeatherTempView.this.getPaddingRight();
        int h = ZPWeatherTempView.this.getHeight() - ZPWeatherTempView.this.getPaddingTop() - ZPWeatherTempView.this.getPaddingBottom();

        int n = dayTemps.length;
        // Integer division gives each day an equal whole-pixel column: w = 700 and n = 7 give
        // xOffset 100, and point i sits at its column centre, 50 + 100 * i plus the left padding.
        float xOffset = w / n;
        // Pixels per degree fit the range between the two vertical margins: with h = 200,
        // verticalOffset = 50, high 30 and low 20 it is 10, so 25° lands at y = 50 + 5 * 10 = 100
        // plus the top padding; equal high and low give 0, which avoids dividing by zero and puts
        // every point on the top margin.
        float tempPxPerDegree = highTemp == lowTemp ? 0F : (h - verticalOffset * 2F) / (highTemp - lowTemp);
        for (int i = 0; i < n - 1; i++) {
            float x1 = xOffset / 2 + xOffset * i + ZPWeatherTempView.this.getPaddingLeft();
            float y1 = verticalOffset + (highTemp - dayTemps[i]) * tempPxPerDegree + ZPWeatherTempView.this.getPaddingTop();
            float x2 = xOffset / 2 + xOffset * (i + 1) + ZPWeatherTempView.this.getPaddingLeft();
            float y2 = verticalOffset + (highTemp - dayTemps[i + 1]) * tempPxPerDegree + ZPWeatherTempView.this.getPaddingTop();
            dayPoints[4 * i] = x1;
            dayPoints[4 * i + 1] = y1;
            dayPoints[4 * i + 2] = x2;
            dayPoints[4 * i + 3] = y2;
        }
        for (int i = 0; i < n - 1; i++) {
            float x1 = xOffset / 2 + xOffset * i + ZPWeatherTempView.this.getPaddingLeft();
            float y1 = verticalOffset + (highTemp - nightTemps[i]) * tempPxPerDegree + ZPWeatherTempView.this.getPaddingTop();
            float x2 = xOffset / 2 + xOffset * (i + 1) + ZPWeatherTempView.this.getPaddingLeft();
            float y2 = verticalOffset + (highTemp - nightTemps[i + 1]) * tempPxPerDegree + ZPWeatherTempView.this.getPaddingTop();
            nightPoints[4 * i] = x1;
            nightPoints[4 * i + 1] = y1;
            nightPoints[4 * i + 2] = x2;
            nightPoints[4 * i + 3] = y2;
        }

        // With hasYesterday set, the first segment of each series is dashed and the rest are
        // solid; with a single day there are no segments, so the else branch draws no lines.
        if (hasYesterday && dayPoints.length >= 4) {
            linePaint.setPathEffect(lineDash);
            linePaint.setColor(dayColor);
            canvas.drawLines(dayPoints, 0, 4, linePaint);
            linePaint.setColor(nightColor);
            canvas.drawLines(nightPoints, 0, 4, linePaint);

            linePaint.setPathEffect(null);
            linePaint.setColor(dayColor);
            canvas.drawLines(dayPoints, 4, dayPoints.length - 4, linePaint);
            linePaint.setColor(nightColor);
            canvas.drawLines(nightPoints, 4, nightPoints.length - 4, linePaint);
        } else {
            linePaint.setColor(dayColor);
            canvas.drawLines(dayPoints, 0, dayPoints.length, linePaint);
            linePaint.setColor(nightColor);
            canvas.drawLines(nightPoints, 0, nightPoints.length, linePaint);
        }

        // 圆点放在最后绘制，覆盖在连线上
        circlePaint.setColor(dayColor);
        // Dots and labels are taken from each segment's start point by stepping in fours, so the
        // last day never appears as a start and is drawn separately below.
        for (int i = 0; i < dayPoints.length; i++) {
            if (i % 4 != 0) {
                continue;
            }
            float x = dayPoints[i];
            float y = dayPoints[i + 1];
            canvas.drawCircle(x, y, circleRadius, circlePaint);
            // Day labels are centred tempOffset above their dot, while night labels add tempOffset
            // and sit below theirs.
            canvas.drawText(dayTemps[i / 4] + "°", x, y - tempBaselineOffset - tempOffset, tempPaint);
        }
        // The last point is recomputed with the same formula the loops use, which also covers a
        // single day, when dayPoints is empty.
        float x = xOffset / 2 + xOffset * (n - 1) + ZPWeatherTempView.this.getPaddingLeft();
        float y = verticalOffset + (highTemp - dayTemps[n - 1]) * tempPxPerDegree + ZPWeatherTempView.this.getPaddingTop();
        canvas.drawCircle(x , y, circleRadius, circlePaint);
        canvas.drawText(dayTemps[dayTemps.length - 1] + "°", x, y - tempBaselineOffset - tempOffset, tempPaint);

        // 圆点放在最后绘制，覆盖在连线上
        circlePaint.setColor(nightColor);
        for (int i = 0; i < nightPoints.length; i++) {
            if (i % 4 != 0) {
                continue;
            }
            x = nightPoints[i];
            y = nightPoints[i + 1];
            canvas.drawCircle(x, y, circleRadius, circlePaint);
            canvas.drawText(nightTemps[i / 4] + "°", x, y - tempBaselineOffset + tempOffset, tempPaint);
        }
        x = xOffset / 2 + xOffset * (n - 1) + ZPWeatherTempView.this.getPaddingLeft();
        y = verticalOffset + (highTemp - nightTemps[n - 1]) * tempPxPerDegree + ZPWeatherTempView.this.getPaddingTop();
        canvas.drawCircle(x , y, circleRadius, circlePaint);
        canvas.drawText(nightTemps[nightTemps.length - 1] + "°", x, y - tempBaselineOffset + tempOffset, tempPaint);
    }
}
