/*
 * Draws a one-row calendar strip for the week held in currWeek, using the inherited paints,
 * bitmaps and draw helpers. onMeasure stores the content width and a fixed height, and onDraw
 * turns them into cell sizes. It then paints the selected-date background, today's background, and
 * each day's date, lunar text and icons. A tap picks the day under the finger, selects it and
 * notifies cellClicklistener. setSelectDate replaces currWeek only when the new date falls outside
 * it.
 */
package com.dalvetia.calendar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.Week;
import com.dalvetia.calendar.utils.CalendarUtil;

import java.util.Calendar;

/**
 * Week strip of the month view: one row of COLUMNS cells for currWeek.
 */
public class ZPCalendarWeekView extends ZPCalendarMonthView {

	/**
	 * Content size without padding: set in onMeasure and read in onDraw to size the cells.
	 */
	private int measuredWidth = 0;
	private int measuredHeight = 0;

	/**
	 * Recomputed on every onDraw, so onTouchEvent uses the sizes from the last draw; before the
	 * first draw cellWidth is 0.
	 */
	private float cellWidth;
	private float cellHeight;
	private Week currWeek;

	public ZPCalendarWeekView(Context context) {
		this(context, null, 0);
	}

	public ZPCalendarWeekView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ZPCalendarWeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor starts on the current week; setSelectDate moves it.
		currWeek = Week.getInstance(currDate);
	}

	@Override
	protected void init() {
		super.init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// If COLUMNS is 7 and the content width is 700 px, each cell is 100 px wide; the height is
		// the whole content height, since there is one row.
		cellWidth = ((float) measuredWidth) / COLUMNS;
		cellHeight = measuredHeight;
		// Backgrounds are drawn before the cells so the date text lands on top of them.
		drawSelectDateBg(canvas);
		drawCurrentDateBg(canvas);
		drawCell(canvas);
	}

	@Override
	protected void drawCell(Canvas canvas) {
		for (int i = 0; i < currWeek.days.length; i++) {
			int day = currWeek.days[i];
			// Entries below 1 mark columns holding no day of this week; they stay blank, and touch
			// ignores them too.
			if(day < 1) continue;
			// cx is the centre of column i; cy centres the row and then shifts by the baseline and
			// vertical text offsets.
			float cx = cellWidth * i + cellWidth / 2 + getPaddingLeft();
			float cy = cellHeight / 2 - dateTextBaselineOffset	+ getPaddingTop() + dateTextVerticalOffset;
			// 画公历日期
			dateDraw(canvas, currWeek.dates[i], cx, cy, dateTextPaint,i);
			// 画农历日期
			Calendate calendate = currWeek.calendates[i];
			lunarDraw(canvas, calendate, cx, cy + lunarTextVerticalOffset, lunarTextPaint);
			// 画节假日图标
			float holidayY = cy + holidayVerticalOffset;
			// Two-digit days move the icon one more offset right: with an offset of 10, day 9 puts
			// it at cx+10 and day 12 at cx+20.
			float holidayX = day < 10 ? cx + holidayHorizontalOffset: cx + holidayHorizontalOffset * 2;
			int dateType = calendate.getHolidayType();
			// Type 1 draws holidayBitmap, type 2 draws workBitmap, and any other value draws no
			// icon.
			if (dateType == 1) {
				holidayDraw(canvas, holidayBitmap, holidayX, holidayY, holidayPaint);
			} else if (dateType == 2) {
				holidayDraw(canvas, workBitmap, holidayX, holidayY, holidayPaint);
			}
			// 画天气图标
			int weatherIcon = calendate.getWeatherIcon();
			Bitmap weatherBitmap = myApplication.getWeatherBitmap(weatherIcon);
			// A null bitmap for the icon code means no weather icon is drawn for that day.
			if (weatherBitmap != null) {
				weatherDraw(canvas, weatherBitmap, cx, cy + weatherVerticalOffset, weatherPaint);
			}

		}
	}

	@Override
	protected void drawCurrentDateBg(Canvas canvas) {
		int columnIndex = currWeek.indexOf(currDate);
		// indexOf gives -1 when today is outside the shown week, and then no today background is
		// drawn.
		if (columnIndex > -1) {
			float cx = columnIndex * cellWidth + cellWidth / 2 + getPaddingLeft();
			float cy = cellHeight / 2 + getPaddingTop();
			currentDateBgDraw(canvas, cx, cy, currDateBgPaint);
		}
	}

	@Override
	protected void drawSelectDateBg(Canvas canvas) {
		// When the selected date is today, only the today background is drawn.
		if (selectDate != null && !CalendarUtil.isEquals(selectDate, currDate)) {
			int indexOf = currWeek.indexOf(selectDate);
			selectDateBgDraw(canvas, indexOf * cellWidth + cellWidth / 2 + getPaddingLeft(),
					cellHeight / 2 + getPaddingTop(), selectDateBgPaint);
		}
	}

	/**
	 * X of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a swipe.
	 */
	private float mDownX;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Only horizontal travel is checked; less than touchSlop counts as a tap, and hidden
			// views ignore it.
			if (Math.abs(event.getX() - mDownX) < touchSlop && isShown()) {
				// With cellWidth 100, left padding 10 and a down X of 255, (255-10)/100 = 2.45
				// truncates to column 2; the clamps map taps in the padding to the edge columns.
				int position = (int) ((mDownX - getPaddingLeft()) / cellWidth);
				if (position < 0) {
					position = 0;
				}
				if (position >= COLUMNS) {
					position = COLUMNS - 1;
				}
				int day = currWeek.days[position];
				if(day >= 1){
					Calendar clickDate = currWeek.dates[position];
					// The selection is updated before the listener runs, so the listener sees the
					// new state.
					setSelectDate(clickDate);
					if (cellClicklistener != null) {
						cellClicklistener.onCellClick(this, clickDate,currWeek.calendates[position]);
					}   
				}
			}
			break;
		}
		// Returning true for every event keeps the gesture coming after ACTION_DOWN, so ACTION_UP
		// arrives.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measuredWidth = measureWidth(widthMeasureSpec) - getPaddingLeft()- getPaddingRight();
		measuredHeight = measureHeight(heightMeasureSpec, measuredWidth);
		// Padding is added back, plus the inherited paddingBottom field as extra space below the
		// row.
		setMeasuredDimension(measuredWidth + getPaddingLeft() + getPaddingRight(),
				measuredHeight + getPaddingTop() + getPaddingBottom() + paddingBottom);
        
	}

	private int measureWidth(int measureWidth) {
		int result = getSuggestedMinimumWidth();
		int specMode = MeasureSpec.getMode(measureWidth);
		int specSize = MeasureSpec.getSize(measureWidth);

		// UNSPECIFIED keeps the suggested minimum width.
		if (specMode == MeasureSpec.AT_MOST
				|| specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}

		return result;
	}

	private int measureHeight(int measureHeight, int width) {
		int result = getSuggestedMinimumHeight();
		int specMode = MeasureSpec.getMode(measureHeight);

		if (specMode == MeasureSpec.AT_MOST
				|| specMode == MeasureSpec.EXACTLY) {
			// The height is a sixth of 320 dp and ignores the spec size: at density 2.0, 320*2/6 =
			// 106.67 rounds to 107 px.
			result = Math.round(320.0f * getResources().getDisplayMetrics().density/6);
		}
		return result;
	}

	@Override
	public void setSelectDate(Calendar selectDate) {
		this.selectDate = selectDate;
		// A date already in the shown week only moves the highlight; any other date builds that
		// date's week.
		if(currWeek == null || !currWeek.hasDate(selectDate)){
			currWeek = Week.getInstance(selectDate);
		}
		invalidate();
	}
	/**
	 * Calls the static Week.clear, then rebuilds currWeek from selectDate and redraws; selectDate
	 * must already be set.
	 */
	public void resetWeekFirstDay() { 
		Week.clear();
		currWeek = Week.getInstance(selectDate);
		invalidate();
	}
	
}
