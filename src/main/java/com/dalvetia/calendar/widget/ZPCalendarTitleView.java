/*
 * Draws one row of weekday labels from Week.WEEKS_STR, each centred in its own column. It uses the
 * same column count and horizontal padding as the month grid, so labels line up over the days.
 * onMeasure computes the cell width and height, and onDraw reads them, so drawing relies on a
 * previous measure pass. The height is a suggested sp-based value unless the parent sets it
 * exactly.
 */
package com.dalvetia.calendar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.dalvetia.calendar.bean.Week;

public class ZPCalendarTitleView extends View {

    private static final int weekTextSize = 12; // 星期文本默认字体大小(sp)

    private static final int weekTextColor = 0xff000000; // 星期文本默认颜色

    private static final int paddingHorizontalDip = 2; // 日期水平间距

    /**
     * Converted as sp, so the row height grows with the user's font scale just as the label text
     * does.
     */
    private static final int suggestHeightSp = 20; // 建议高度

    protected int paddingHorizontal;
    private int suggestHeight;

    // 周数
    private static final int COLUMNS = Week.WEEKS.length;

    private float cellWidth;  // 单元格宽度

    private float cellHeight; // 单元格高度

    private Paint weekTextPaint; // 星期文本画笔

    private float weekTextBaselineOffset; // 星期文本baseline偏移量

    public ZPCalendarTitleView(Context context) {
        this(context, null);
    }

    public ZPCalendarTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZPCalendarTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        paddingHorizontal = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, paddingHorizontalDip, dm));
        // Uses the same horizontal padding as the month view so that the columns match.
        setPadding(paddingHorizontal, getPaddingTop(), paddingHorizontal, getPaddingBottom());

        suggestHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, suggestHeightSp, dm);

        weekTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        weekTextPaint.setColor(weekTextColor);
        weekTextPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, weekTextSize, dm));
        weekTextPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fm = weekTextPaint.getFontMetrics();
        // The midpoint of the font's top and bottom relative to the baseline. drawWeek subtracts
        // it to centre the text vertically in the row.
        weekTextBaselineOffset = (fm.top + fm.bottom) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWeek(canvas);
    }

    private void drawWeek(Canvas canvas) {
        for (int column = 0; column < COLUMNS; column++) {
            float px = (column * cellWidth) + (cellWidth / 2) + getPaddingLeft();
            // Every label uses the same baseline: half the row height, corrected by the font
            // midpoint, below the top padding.
            float py = (cellHeight / 2) - weekTextBaselineOffset + getPaddingTop();
            canvas.drawText(Week.WEEKS_STR[column], px, py, weekTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        cellWidth = (float) measuredWidth / COLUMNS;

        int measuredHeight = measureHeight(heightMeasureSpec);
        // The whole content height is one cell, because the view draws a single row.
        this.cellHeight = measuredHeight;

        setMeasuredDimension(measuredWidth + getPaddingLeft() + getPaddingRight(),
                measuredHeight + getPaddingTop() + getPaddingBottom());
    }

    private int measureWidth(int measureSpec) {
        int result = getSuggestedMinimumWidth();
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        return result;
    }

    /**
     * AT_MOST and UNSPECIFIED both keep suggestHeight, even when an AT_MOST limit is smaller.
     * EXACTLY subtracts vertical padding, for example 60 - 0 - 0 = 60px, and onMeasure adds it
     * back.
     */
    private int measureHeight(int measureSpec) {
        int result = suggestHeight;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.EXACTLY:
                result = specSize - getPaddingTop() - getPaddingBottom();
                break;
        }
        return result;
    }
}
