/*
 * Supplies the cells of the widget's month grid through a RemoteViewsService. The factory loads
 * colors once in onCreate. onDataSetChanged then rebuilds the month from the appwidget_select_date
 * preference, or from getCalendarAccurateToDate when that value is 0, and sizes the cells.
 * getCount and getViewAt render from that state. Each dated cell shows the day number, a lunar
 * line, a holiday badge and a background mark, and carries a fill-in intent holding the cell's
 * date.
 */
package com.dalvetia.calendar.provider;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.Month;
import com.dalvetia.calendar.bean.Week;
import com.dalvetia.calendar.utils.CalendarUtil;

import java.util.Calendar;
import java.util.List;

public class Calendar4_4MonthService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new Calendar4_4MonthFactory(this);
	}

	private class Calendar4_4MonthFactory implements RemoteViewsFactory {
		/**
		 * Cells per row; getCount multiplies this by month.rows.
		 */
		private final int WEEK_LENGTH = Week.WEEKS.length;
		private Month month;
		private Calendar calendar;
		/**
		 * Null when no date is picked, which getViewAt checks before comparing against it.
		 */
		private Calendar selectDate;
		private Context context;
		private int textNormalColor;
		private int dateTextWeekendColor;
		private int lunarTextFestivalColor;
		private int lunarTextTermColor;
		private int itemHeight;

		public Calendar4_4MonthFactory(Context context) {
			this.context = context;
		}

		@Override
		public void onCreate() {
			Resources resources = context.getResources();
			textNormalColor = resources.getColor(R.color.appwidget_text);
			dateTextWeekendColor = resources.getColor(R.color.appwidget_calendar_4_4_weekend_text);
			lunarTextFestivalColor = resources.getColor(R.color.appwidget_calendar_4_4_festival_text);
			lunarTextTermColor = resources.getColor(R.color.appwidget_calendar_4_4_term_text);
		}

		@Override
		public void onDataSetChanged() {
			calendar = CalendarUtil.getCalendarAccurateToDate();
			long selectDateMillis = PreferenceManager.getDefaultSharedPreferences(context)
					.getLong("appwidget_select_date", 0);
			if (selectDateMillis != 0) {
				selectDate = Calendar.getInstance();
				selectDate.setTimeInMillis(selectDateMillis);
			} else {
				selectDate = null;
			}

			if (selectDate != null) {
				month = Month.getInstance(selectDate);
			} else {
				month = Month.getInstance(calendar);
			}
			// Cell height scales inversely with the row count, so rows * itemHeight stays at the
			// dimension times MAX_ROWS, apart from integer rounding, and the grid keeps one height
			// for every month.
			itemHeight = getResources().getDimensionPixelSize(R.dimen.appwidget_calendar_grid_item_height) * Month.MAX_ROWS
					/ month.rows;
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public int getCount() {
			// month is null before the first onDataSetChanged, so the grid reports no cells until
			// then.
			if (month != null) {
				return WEEK_LENGTH * month.rows;
			} else {
				return 0;
			}
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.item_appwidget_calendar_4_4_month);
			remoteViews.setInt(R.id.item_appwidget_calendar_month_placeholder, "setHeight", itemHeight);

			// Maps a grid position to a 1-based day of month, with day 1 at position oneInWeek -
			// 1; with oneInWeek 3, positions 0 and 1 give -1 and 0 (blank) and position 2 gives
			// day 1.
			int index = position - (month.oneInWeek - 1) + 1;

			if (index >= 1 && index <= month.days) {
				Calendar c = month.dates[index - 1];
				remoteViews.setTextViewText(
						R.id.item_appwidget_calendar_month_date,
						String.valueOf(c.get(Calendar.DAY_OF_MONTH)));

				int day = c.get(Calendar.DAY_OF_WEEK);
				if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
					remoteViews.setTextColor(
							R.id.item_appwidget_calendar_month_date, dateTextWeekendColor);
				} else {
					remoteViews.setTextColor(
							R.id.item_appwidget_calendar_month_date, textNormalColor);
				}

				Calendate calendate = month.calendates[index - 1];
				List<String> festivals = calendate.getFetivals();
				int festivalsSize = festivals.size();
				List<String> solarTerms = calendate.getSolarTerms();
				int solarTermsSize = solarTerms.size();

				String text;

				if (festivalsSize > 0) {
					remoteViews.setTextColor(
							R.id.item_appwidget_calendar_month_lunar,
							lunarTextFestivalColor);
					// Only the last festival or solar term is shown; a festival outranks a solar
					// term, which outranks the lunar date.
					text = festivals.get(festivalsSize - 1);
				} else if (solarTermsSize > 0) {
					remoteViews.setTextColor(
							R.id.item_appwidget_calendar_month_lunar,
							lunarTextTermColor);
					text = solarTerms.get(solarTermsSize - 1);
				} else {
					remoteViews.setTextColor(
							R.id.item_appwidget_calendar_month_lunar,
							textNormalColor);
					text = calendate.getlDate();
				}
				remoteViews.setTextViewText(
						R.id.item_appwidget_calendar_month_lunar, text);

				int holidayType = calendate.getHolidayType();
				// 1: holiday, 2: working day
				if (holidayType == 1) {
					remoteViews.setImageViewResource(R.id.item_appwidget_calendar_month_holiday,
							R.mipmap.icon_calendar_holiday);
				} else if (holidayType == 2) {
					remoteViews.setImageViewResource(R.id.item_appwidget_calendar_month_holiday,
							R.mipmap.icon_calendar_work);
				} else {
					remoteViews.setImageViewResource(R.id.item_appwidget_calendar_month_holiday, 0);
				}

				// The today background wins over the selected-date background when both match the
				// same cell.
				if (CalendarUtil.isEquals(calendate.getCalendar(), calendar)) {
					remoteViews.setImageViewResource(R.id.item_appwidget_calendar_month_bg, R.mipmap.icon_appwidget_today_bg);
				} else if (selectDate != null && CalendarUtil.isEquals(calendate.getCalendar(), selectDate)) {
					remoteViews.setImageViewResource(R.id.item_appwidget_calendar_month_bg, R.drawable.icon_appwidget_selectdate_bg);
				} else {
					remoteViews.setImageViewResource(R.id.item_appwidget_calendar_month_bg, 0);
				}

				Intent fillInIntent = new Intent();
				// Merged into the template broadcast set by Calendar4_4AppWidgetProvider, so a tap
				// sends APPWIDGET_CALENDAR_UPDATE carrying this cell's calendar.
				fillInIntent.putExtra(Calendar4_4AppWidgetProvider.SELECT_DATE, calendate.getCalendar());
				remoteViews.setOnClickFillInIntent(
						R.id.item_appwidget_calendar_month_layout, fillInIntent);
			} else {
				// Blank cells clear each view and get an empty fill-in intent, so a tap there
				// sends the template broadcast without a SELECT_DATE extra.
				remoteViews.setTextViewText(
						R.id.item_appwidget_calendar_month_date, "");
				remoteViews.setTextViewText(
						R.id.item_appwidget_calendar_month_lunar, "");
				remoteViews.setImageViewResource(R.id.item_appwidget_calendar_month_holiday, 0);
				remoteViews.setImageViewResource(R.id.item_appwidget_calendar_month_bg, 0);
				remoteViews.setOnClickFillInIntent(R.id.item_appwidget_calendar_month_layout, new Intent());
			}
			return remoteViews;
		}

		@Override
		public RemoteViews getLoadingView() {
			// Returning null makes the host use its default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			// With hasStableIds false, this constant id is not used to tell rows apart.
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	}
}
