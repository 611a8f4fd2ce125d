package com.dalvetia.calendar.provider;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.Week;

import java.util.Calendar;

/**
 * Provides the week title row of the 4x4 widget, in the column order of Week.WEEKS, so it
 * follows the first-day setting like the month grid.
 */
public class Calendar4_4WeekService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new Calendar4_4WeekFactory(this);
	}

	private class Calendar4_4WeekFactory implements RemoteViewsFactory {
		private Context context;

		public Calendar4_4WeekFactory(Context context) {
			this.context = context;
		}

		@Override
		public void onCreate() {
		}

		@Override
		public void onDataSetChanged() {
		}

		@Override
		public void onDestroy() {
		}

		@Override
		public int getCount() {
			return Week.WEEKS.length;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.item_appwidget_calendar_4_4_week);
			remoteViews.setTextViewText(R.id.item_appwidget_calendar_week_title, Week.WEEKS_STR[position]);
			// Weekend titles take the same colour as weekend dates in the month grid.
			int day = Week.WEEKS[position];
			int color = day == Calendar.SATURDAY || day == Calendar.SUNDAY
					? R.color.appwidget_calendar_4_4_weekend_text : R.color.appwidget_text;
			remoteViews.setTextColor(R.id.item_appwidget_calendar_week_title, context.getResources().getColor(color));
			return remoteViews;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}
	}
}
