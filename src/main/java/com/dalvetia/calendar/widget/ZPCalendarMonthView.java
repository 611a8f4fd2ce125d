/*
 * Draws one month as a grid of rows that are COLUMNS cells wide. Each day shows its day-of-month
 * number, a festival, solar-term or lunar label, an optional holiday or work-day badge and an
 * optional weather icon. A bitmap marks today and a grey circle marks a selected date other than
 * today. Layout comes from a Month object: onMeasure stores the content size, onDraw splits it
 * into cells, and a tap maps back to a day with the same index formula. setSelectDate switches to
 * the month holding the date. Listeners hear about measuring, drawing with the selected row, and
 * taps on real days.
 */
package com.dalvetia.calendar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.Month;
import com.dalvetia.calendar.bean.Week;
import com.dalvetia.calendar.utils.CalendarUtil;

import java.util.Calendar;
import java.util.List;

/**
 * The draw steps are protected so a subclass can replace any one layer while keeping the grid math
 * in drawCell.
 */
public class ZPCalendarMonthView extends View {

    /**
     * 日期文字(默认)颜色
     */
    protected static final int dateTextNormalColor = 0xff202020;

    /**
     * 周六、周日颜色
     */
    protected static int dateTextWeekendColor = 0xff39aaf3;

    /**
     * 农历默认文字颜色
     */
    protected static final int lunarTextNormalColor = 0xff707070;

    /**
     * 节日颜色
     */
    protected static final int lunarTextFestivalColor = 0xffff650d;

    /**
     * 节气颜色
     */
    protected static int lunarTextTermColor = 0xff39aaf3;

    /**
     * The badge's top-left corner is placed relative to the date baseline, so the negative
     * vertical offset lifts it above the number.
     */
    private static final float holidaySideDip = 11; // 假日尺寸(dip)
    private static final int holidayHorizontalOffsetDip = 6; // x偏移量(dip)
    private static final int holidayVerticalOffsetDip = -20; // y偏移量(dip)
    /**
     * The weather icon is a square centred horizontally on the cell and placed this far below the
     * date baseline.
     */
    private static final float weatherSideDip = 15; // 天气边长(dip)
    private static final int weatherVerticalOffsetDip = 22; // y偏移量(dip)

    /**
     * 日期文本字大小(sp)
     */
    private static final int dateTextSize = 22;

    /**
     * 日期y方向偏移量(dip)
     */
    private static final int dateTextVerticalOffsetDip = -6;

    private static final int lunarTextSize = 11; // 农历文本字大小(sp)
    private static final int lunarTextVerticalOffsetDip = 14; // 农历y方向偏移量(dip)

    private static final int paddingHorizontalDip = 2; // 日期水平间距
    private static final int paddingBottomDip = 6; // 底部padding

    private static final int selectDateBgColor = 0xffeaeaea;

    /**
     * This content height is used for AT_MOST and EXACTLY height specs, whatever size the parent
     * offers.
     */
    protected static final int heightDip = 320; // 月日历默认高度

    // 周数
    protected static final int COLUMNS = Week.WEEKS.length;

    /**
     * Both are recomputed at the start of every onDraw, and onTouchEvent reuses the values from
     * the last draw.
     */
    private float cellHeight; // 单元格高度
    private float cellWidth;  // 单元格宽度

    protected Paint dateTextPaint; // 日期文本画笔
    protected Paint lunarTextPaint; // 阴历文本画笔
    protected Paint holidayPaint; // 假期/班画笔
    protected Paint weatherPaint; // 天气图标画笔
    protected Paint currDateBgPaint; // 当前日期画笔
    protected Paint selectDateBgPaint; // 选中日期背景画笔

    /**
     * Holds the midpoint of the font's top and bottom relative to the baseline. Subtracting it
     * from a cell centre puts the text's visual centre there. For example, top -60 and bottom 16
     * give -22, so the baseline sits 22px below the centre.
     */
    protected float dateTextBaselineOffset; // 日期文本baseline偏移量
    protected float dateTextVerticalOffset;
    protected float lunarTextBaselineOffset; // 农历文本baseline偏移量
    protected float lunarTextVerticalOffset;

    protected float holidaySide; // 假期边长
    protected float holidayHorizontalOffset;
    protected float holidayVerticalOffset;

    protected float weatherSide; // 天气边长
    protected float weatherVerticalOffset;

    /**
     * Taken from the screen width rather than the measured width, with integer division, so any
     * remainder pixels are dropped.
     */
    protected float currDateBgSide; // 当前日期背景正方形边长

    /**
     * Both divisions are integer divisions done before the value becomes a float.
     */
    protected float selectDateBgRadius; // 选中日期背景圆半径

    protected Bitmap holidayBitmap;
    protected Bitmap workBitmap;
    protected Bitmap currDateBgBitmap;

    protected int paddingHorizontal;
    protected int paddingBottom;
    protected int touchSlop;

    /**
     * These rectangles are reused on every draw so that onDraw allocates no new objects.
     */
    protected RectF holidayRectF = new RectF();
    protected RectF weatherRectF = new RectF();
    protected RectF currDateRectF = new RectF();

    /**
     * Set once when the view is created and not refreshed anywhere in this class.
     */
    protected Calendar currDate = CalendarUtil.getCalendarAccurateToDate();  // 当前日期
    /**
     * Stays null until setSelectDate is called.
     */
    protected Calendar selectDate; // 选中日期
    private Month currMonth; // 当前显示的月份

    /**
     * Recorded on ACTION_DOWN. The tapped cell is worked out from this point, not from where the
     * finger lifts.
     */
    private float mDownX;
    private float mDownY;

    private OnCalculateListener calculateListener;  // 测量监听
    protected OnCellClickListener cellClicklistener; // 单元格点击监听

    /**
     * Supplies the tint colour and the weather bitmaps by icon index.
     */
    protected MyApplication myApplication = MyApplication.sharedApplication();
    /**
     * Content size without padding. measuredHeight also excludes the extra paddingBottom strip
     * that onMeasure adds.
     */
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    public ZPCalendarMonthView(Context context) {
        this(context, null, 0);
    }

    public ZPCalendarMonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The month is built from today before init, so the view has a grid to draw even with no
     * selection.
     */
    public ZPCalendarMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化当前日历
        currMonth = Month.getInstance(currDate);
        init();
    }
    // 初始化相关
    protected void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();

        DisplayMetrics dm = getResources().getDisplayMetrics();

        paddingBottom = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, paddingBottomDip, dm));

        paddingHorizontal = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, paddingHorizontalDip, dm));
        // Overrides the left and right padding with a fixed value but keeps the top and bottom
        // padding from XML. The paddingBottom field is added separately in onMeasure.
        setPadding(paddingHorizontal, getPaddingTop(), paddingHorizontal, getPaddingBottom());

        // 日期文字
        dateTextWeekendColor = myApplication.getTintColor();
        // The weekend colour is static, so setting it here changes it for every instance of this
        // view.
        dateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dateTextPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, dateTextSize, dm));
        dateTextPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fm = dateTextPaint.getFontMetrics();
        dateTextBaselineOffset = (fm.top + fm.bottom) / 2;
        dateTextVerticalOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dateTextVerticalOffsetDip, dm);

        // 农历文字
        lunarTextTermColor = myApplication.getTintColor();
        lunarTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lunarTextPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, lunarTextSize, dm));
        lunarTextPaint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics lfm = lunarTextPaint.getFontMetrics();
        lunarTextBaselineOffset = (lfm.top + lfm.bottom) / 2;
        lunarTextVerticalOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, lunarTextVerticalOffsetDip, dm);

        // 假期/班图标
        holidayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The casts assume these resources decode to BitmapDrawable. Any other drawable type
        // throws ClassCastException.
        BitmapDrawable holidayBitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.icon_calendar_holiday);
        BitmapDrawable workBitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.icon_calendar_work);
        holidayBitmap = holidayBitmapDrawable.getBitmap();
        workBitmap = workBitmapDrawable.getBitmap();
        holidaySide = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, holidaySideDip, dm);
        holidayHorizontalOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, holidayHorizontalOffsetDip, dm);
        holidayVerticalOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, holidayVerticalOffsetDip, dm);

        // 天气图标
        weatherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        weatherSide = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, weatherSideDip, dm);
        weatherVerticalOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, weatherVerticalOffsetDip, dm);

        // 当前日期背景
        currDateBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapDrawable currentDateBgDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.icon_today_bg);
        currDateBgBitmap = currentDateBgDrawable.getBitmap();
        // Sized from the screen width, so the today marker stays the same size even if the view is
        // narrower than the screen.
        currDateBgSide = dm.widthPixels / COLUMNS;

        // 选中日期背景
        selectDateBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectDateBgPaint.setColor(selectDateBgColor);
        selectDateBgRadius = dm.widthPixels / COLUMNS / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // measuredHeight is shared by currMonth.rows, so a month with more rows gets shorter
        // cells.
        cellWidth = (float) measuredWidth / COLUMNS;
        cellHeight = (float) measuredHeight / (currMonth.rows);

        // Both backgrounds are drawn before the cells so that the text and icons sit on top of
        // them.
        drawSelectDateBg(canvas);         // 画选中日期背景圆
        drawCurrentDateBg(canvas);        // 画当前日期背景
        drawCell(canvas);                 // 画日历各个单元格
        if (calculateListener != null) {
            // oneInWeek is the 1-based column of day 1. For example, day 10 with oneInWeek 3 gives
            // index 9 + 2 = 11, and the row is index / COLUMNS.
            int index = (selectDate.get(Calendar.DAY_OF_MONTH) - 1 + (currMonth.oneInWeek - 1));
            int selectRow = index / COLUMNS;
            calculateListener.onDraw(this, currMonth.rows, selectRow);
        }
    }

    // 画日历各个单元格
    protected void drawCell(Canvas canvas) {
        for (int row = 0; row < (currMonth.rows); row++) {
            for (int column = 0; column < (COLUMNS); column++) {

                // Converts a grid cell to a 1-based day. For example, with oneInWeek 3, row 0
                // column 0 gives 1 + 0 - 2 = -1 and is skipped, while column 2 gives day 1.
                // Leading and trailing empty cells fall outside 1..days.
                int position = (1 + column + row * COLUMNS) - (currMonth.oneInWeek - 1);
                // 无效
                if (position <= 0 || position > currMonth.days) {
                    continue;
                }

                // px is the horizontal centre of the cell. py is the date baseline: the cell
                // centre, corrected by the font midpoint, then shifted by the vertical offset.
                float px = (column * cellWidth) + (cellWidth / 2) + getPaddingLeft();
                float py = (row * cellHeight) + (cellHeight / 2) - dateTextBaselineOffset
                        + getPaddingTop() + dateTextVerticalOffset;

                // 画日期
                dateDraw(canvas, currMonth.dates[position - 1], px, py, dateTextPaint, column);

                // 画阴历
                float lunarY = py + lunarTextVerticalOffset;
                Calendate calendate = currMonth.calendates[position - 1];
                lunarDraw(canvas, calendate, px, lunarY, lunarTextPaint);

                // 画假日/班
                int holidayType = calendate.getHolidayType();
                // Type 1 draws the holiday bitmap and type 2 the work bitmap. Other positive
                // values draw nothing.
                if (holidayType > 0) {
                    float holidayY = py + holidayVerticalOffset;
                    // Days below 10 show one digit, so the badge needs one offset to clear the
                    // number. Two-digit days get twice the offset.
                    float holidayX = position < 10 ? px + holidayHorizontalOffset : px + 2 * holidayHorizontalOffset;
                    if (holidayType == 1) {
                        holidayDraw(canvas, holidayBitmap, holidayX, holidayY, holidayPaint);
                    } else if (holidayType == 2) {
                        holidayDraw(canvas, workBitmap, holidayX, holidayY, holidayPaint);
                    }
                }

                // 画天气
                int iconIndex = calendate.getWeatherIcon();
                // A null bitmap for the index means no icon is drawn for that day.
                Bitmap weatherBitmap = myApplication.getWeatherBitmap(iconIndex);
                if (weatherBitmap != null) {
                    weatherDraw(canvas, weatherBitmap, px, py + weatherVerticalOffset, weatherPaint);
                }
            }
        }
    }

    protected void dateDraw(Canvas canvas, Calendar calendar, float x, float y, Paint paint, int column) {
        // The weekend colour is chosen from the date's own DAY_OF_WEEK, not from its column. The
        // shared paint's colour is changed on every call.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            paint.setColor(dateTextWeekendColor);
        } else {
            paint.setColor(dateTextNormalColor);
        }
        // 画日期数值
        canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), x, y, paint);
    }

    protected void lunarDraw(Canvas canvas, Calendate calendate, float x, float y, Paint paint) {
        // The label priority is the last festival, then the last solar term, then the lunar date.
        // Each choice also sets its own colour.
        List<String> fetivals = calendate.getFetivals();
        int sizeFestivals = fetivals.size();
        List<String> terms = calendate.getSolarTerms();
        int sizeTerms = terms.size();
        String lunarText;

        if (sizeFestivals > 0) {
            paint.setColor(lunarTextFestivalColor);
            lunarText = fetivals.get(sizeFestivals - 1);
        } else if (sizeTerms > 0) {
            paint.setColor(lunarTextTermColor);
            lunarText = terms.get(sizeTerms - 1);
        } else {
            paint.setColor(lunarTextNormalColor);
            lunarText = calendate.getlDate();
        }
        canvas.drawText(lunarText, x, y, paint);
    }

    // 画假期/班
    protected void holidayDraw(Canvas canvas, Bitmap bitmap, float px, float py, Paint paint) {
        // Unlike the weather icon, the badge is anchored at its top-left corner, not centred.
        float right = px + holidaySide;
        float bottom = py + holidaySide;
        holidayRectF.set(px, py, right, bottom);
        canvas.drawBitmap(bitmap, null, holidayRectF, paint);
    }

    // 画天气
    protected void weatherDraw(Canvas canvas, Bitmap bitmap, float px, float py, Paint paint) {
        // Builds a square of side weatherSide centred on (px, py).
        float left = px - weatherSide / 2;
        float right = px + weatherSide / 2;
        float top = py - weatherSide / 2;
        float bottom = py + weatherSide / 2;
        weatherRectF.set(left, top, right, bottom);
        canvas.drawBitmap(bitmap, null, weatherRectF, paint);
    }

    // 画当前日期
    protected void drawCurrentDateBg(Canvas canvas) {
        // 日期包含当前日期
        if (currMonth.hasDate(currDate)) {
            // Uses the same index formula as drawCell. This is only reached when currMonth
            // contains today.
            int index = (currDate.get(Calendar.DAY_OF_MONTH) - 1 + (currMonth.oneInWeek - 1));
            int row = index / COLUMNS;
            int column = index % COLUMNS;

            float px = (column * cellWidth) + (cellWidth / 2) + getPaddingLeft();
            // Unlike drawCell, py here is the plain cell centre with no text offsets, so the
            // marker is centred in the cell.
            float py = (row * cellHeight) + (cellHeight / 2) + getPaddingTop();
            currentDateBgDraw(canvas, px, py, currDateBgPaint);
        }
    }

    // 画当前日期背景
    protected void currentDateBgDraw(Canvas canvas, float px, float py, Paint paint) {
        // A square of side currDateBgSide centred on the cell; the bitmap is scaled to fit it.
        float left = px - currDateBgSide / 2;
        float top = py - currDateBgSide / 2;
        float right = left + currDateBgSide;
        float bottom = top + currDateBgSide;
        currDateRectF.set(left, top, right, bottom);
        canvas.drawBitmap(currDateBgBitmap, null, currDateRectF, paint);
    }

    // 画选中日期圆
    protected void drawSelectDateBg(Canvas canvas) {
        // Returns early when nothing is selected, or when the selection is today, which the today
        // bitmap already marks.
        if (selectDate == null || CalendarUtil.isEquals(selectDate, currDate)) return;
        int index = (selectDate.get(Calendar.DAY_OF_MONTH) - 1 + (currMonth.oneInWeek - 1));
        int row = index / COLUMNS;
        int column = index % COLUMNS;
        float px = (column * cellWidth) + (cellWidth / 2) + getPaddingLeft();
        float py = (row * cellHeight) + (cellHeight / 2) + getPaddingTop();
        selectDateBgDraw(canvas, px, py, selectDateBgPaint);
    }

    // 画选中日期背景
    protected void selectDateBgDraw(Canvas canvas, float px, float py, Paint paint) {
        canvas.drawCircle(px, py, this.selectDateBgRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float disX = event.getX() - mDownX, disY = event.getY() - mDownY;
                // Only a press that moves less than touchSlop on both axes counts as a tap. Larger
                // movements are ignored here.
                if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop) {
                    // A touch in the right padding or on the edge can give column COLUMNS, so it
                    // is clamped to the last column.
                    int column = (int) ((mDownX - getPaddingLeft()) / cellWidth);
                    if (column >= COLUMNS) {
                        column = COLUMNS - 1;
                    }
                    int row = (int) ((mDownY - getPaddingTop()) / cellHeight);
                    // The inverse of drawCell's position formula. Results outside 1..days, such as
                    // blank cells, are ignored.
                    int day = ((row) * COLUMNS) + column + 1 - (currMonth.oneInWeek - 1);
                    if (day >= 1 && day <= currMonth.days) {
                        Calendar date = currMonth.dates[day - 1];
                        // The selection is updated before the listener runs, so getSelectDate
                        // already returns the tapped date inside the callback.
                        setSelectDate(date);
                        if (cellClicklistener != null) {
                            cellClicklistener.onCellClick(this, date, currMonth.calendates[day - 1]);
                        }
                    }
                }
                break;
        }

        // Consuming every event, including ACTION_DOWN, is what makes this view receive the
        // matching ACTION_UP.
        return true;
    }

    /**
     * AT_MOST and EXACTLY both take the full spec size. UNSPECIFIED falls back to the suggested
     * minimum width.
     */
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
     * Ignores the spec size and returns heightDip scaled by density, for example 320 × 3.0 =
     * 960px. UNSPECIFIED gives the suggested minimum height.
     */
    private int measureHeight(int measureSpec, int measuredWidth) {
        int result = getSuggestedMinimumHeight();
        int specMode = MeasureSpec.getMode(measureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                DisplayMetrics dm = getResources().getDisplayMetrics();
                result = (int) (heightDip * dm.density);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stores the content width and height. The final height adds the top and bottom padding
        // plus the extra paddingBottom strip, which onDraw leaves empty because cells only divide
        // measuredHeight.
        measuredWidth = measureWidth(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        measuredHeight = measureHeight(heightMeasureSpec, measuredWidth);
        setMeasuredDimension(measuredWidth + getPaddingLeft() + getPaddingRight(),
                measuredHeight + getPaddingTop() + getPaddingBottom() + paddingBottom);

        // Runs after setMeasuredDimension, so getMeasuredHeight2 already returns the new value
        // inside the callback.
        if (calculateListener != null) {
            calculateListener.onMeasured(this);
        }
    }

    public Calendar getCurrentDate() {
        return currDate;
    }

    /**
     * The month is rebuilt only when c lies outside the shown month. Selecting within the month
     * just triggers a redraw.
     */
    public void setSelectDate(Calendar c) {
        selectDate = c;
        if (currMonth == null || !currMonth.hasDate(c)) {
            currMonth = Month.getInstance(c);
        }
        invalidate();
    }

    /**
     * Clears Month's static state and rebuilds the shown month from selectDate, so a date must be
     * selected first.
     */
    public void resetMonthFirstDay() {
        Month.clear();
        currMonth = Month.getInstance(selectDate);
        invalidate();
    }

    /**
     * 换肤
     */
    public void changeSkin(){
        // These colours are static, so a skin change affects every instance. Other instances only
        // show it after their next redraw.
        dateTextWeekendColor = myApplication.getTintColor();
        lunarTextTermColor = myApplication.getTintColor();
        invalidate();
    }

    public Calendar getSelectDate() {
        return selectDate;
    }

    /**
     * Returns the content height without any padding, unlike getMeasuredHeight.
     */
    public int getMeasuredHeight2() {
        return measuredHeight;
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.cellClicklistener = listener;
    }

    public void setOnCalculateListener(OnCalculateListener listener) {
        this.calculateListener = listener;
    }

    public interface OnCellClickListener {
        void onCellClick(ZPCalendarMonthView view, Calendar date, Calendate calendate);
    }

    /**
     * onDraw receives the month's row count and the row index of the selected date.
     */
    public interface OnCalculateListener {
        void onMeasured(ZPCalendarMonthView view);

        void onDraw(ZPCalendarMonthView view, int rows, int row);
    }
}
