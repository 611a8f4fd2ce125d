/*
 * Renders a home-screen calendar widget: a month header, a line listing the shown day's festivals,
 * reminds and special days, two grids filled by RemoteViewsService factories, and buttons that
 * broadcast APPWIDGET_CALENDAR_UPDATE with extras for month paging, returning to today and picking
 * a date. The shown date comes from the appwidget_select_date preference and falls back to the
 * current date when that value is 0. onUpdate and onEnabled both start DaemonService1.
 * updateAppWidget is public and static, so it can be called without a provider instance.
 */
package com.dalvetia.calendar.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.dalvetia.calendar.LaunchActivity;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.AddEventRemindActivity;
import com.dalvetia.calendar.bean.event.Festival;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.SpecialDay;
import com.dalvetia.calendar.dao.RemindDao;
import com.dalvetia.calendar.dao.SpecialDayDao;
import com.dalvetia.calendar.receiver.AppWidgetUpdateReceiver;
import com.dalvetia.calendar.service.DaemonService1;
import com.dalvetia.calendar.utils.CalendarUtil;

import java.util.Calendar;

public class Calendar4_4AppWidgetProvider extends AppWidgetProvider {
	public final static String ADD_REMIND = "add_remind";
	public final static String TODAY = "today";
	public final static String SELECT_DATE = "select_date";
	public final static String MONTH_ADD = "month_add";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		context.startService(new Intent(context, DaemonService1.class));
		// Ids are filtered by the provider's short class name, so only ids bound to this provider
		// are drawn with this layout.
		for (int appWidgetId : appWidgetIds) {
			AppWidgetProviderInfo appWidgetInfo = appWidgetManager
					.getAppWidgetInfo(appWidgetId);
			if (appWidgetInfo != null) {
				String provider = appWidgetInfo.provider.getShortClassName();
				if (provider.endsWith("Calendar4_4AppWidgetProvider")) {
					updateAppWidget(context, appWidgetManager, appWidgetId);
				}
			}
		}
	}

	@Override
	public void onEnabled(Context context) {
		context.startService(new Intent(context,
				DaemonService1.class));
		ComponentName componentName = new ComponentName(context,
				AppWidgetUpdateReceiver.class);
		PackageManager packageManager = context.getPackageManager();
		// Turns on AppWidgetUpdateReceiver at runtime; DONT_KILL_APP keeps the app process alive
		// through the component state change.
		packageManager.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	public static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_calendar_4_4_layout);

		views.setViewVisibility(R.id.appwidget_bg, View.VISIBLE);
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The stored value is a per-widget transparency percentage defaulting to 100; a value of
		// 30 gives 255 * 70 / 100 = 178 with integer division, and the default gives 0.
		int alpha = 255 * (100 - sharedPreferences.getInt("appwidget_alpha_" + appWidgetId, 100)) / 100;
		views.setInt(R.id.appwidget_bg, "setAlpha", alpha);

		Calendar shownDate = CalendarUtil.getCalendarAccurateToDate();

		long selectDateMillis = sharedPreferences.getLong(
				"appwidget_select_date", 0);
		// A non-zero stored time means another date was picked: that date is shown and the today
		// area becomes a TODAY broadcast.
		if (selectDateMillis != 0) {
			shownDate.setTimeInMillis(selectDateMillis);

			views.setViewVisibility(R.id.appwidget_calendar_4_4_today_text,
					View.VISIBLE);
			Intent intent = new Intent("com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE");
			intent.putExtra(TODAY, true);
			// Android matches PendingIntents by intent and request code but ignores extras, so
			// these broadcasts use request codes 0 to 3 to keep FLAG_UPDATE_CURRENT from
			// overwriting one button's extras with another's.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(
					R.id.appwidget_calendar_4_4_today_layout, pendingIntent);
		} else {
			views.setViewVisibility(R.id.appwidget_calendar_4_4_today_text,
					View.GONE);
			Intent intent = new Intent("com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Cancelling the request-code-3 broadcast invalidates any copy already handed to the
			// launcher, so a tap on the today area sends nothing while today is shown.
			pendingIntent.cancel();
			views.setOnClickPendingIntent(
					R.id.appwidget_calendar_4_4_today_layout, pendingIntent);
		}

		views.setTextViewText(R.id.appwidget_calendar_4_4_month,
				CalendarUtil.format(shownDate, "yyyy年MM月"));

		StringBuilder importantText = new StringBuilder();

		Festival festival = Festival.getInstance(context);
		festival.newFestival(shownDate);
		for (String fs : festival.getValidFestivals()) {
			importantText.append(fs).append(" ");
		}

		RemindDao remindDao = new RemindDao(context);
		// Queries a window of AlarmManager.INTERVAL_DAY, 86,400,000 ms, starting at the shown
		// date's time.
		for (Remind remind : remindDao.selectByTime(
				shownDate.getTimeInMillis(), shownDate.getTimeInMillis()
						+ AlarmManager.INTERVAL_DAY)) {
			importantText.append(remind.getContent()).append(" ");
		}

		SpecialDayDao specialDayDao = new SpecialDayDao(context);
		for (SpecialDay specialDay : specialDayDao.selectByTime(
				shownDate.getTimeInMillis(), shownDate.getTimeInMillis()
						+ AlarmManager.INTERVAL_DAY)) {
			importantText.append(specialDay.getContent());
			// type 1 is a birthday
			if (specialDay.getType() == 1
					&& !specialDay.getContent().endsWith("生日")) {
				// The suffix is added only when the content lacks it, so it never appears twice.
				importantText.append("生日");
			}
			importantText.append(" ");
		}

		// Every appended entry ends with a space, so any match makes the text non-empty; with no
		// match the none string resource is shown.
		if (importantText.length() > 0) {
			views.setTextViewText(R.id.appwidget_calendar_4_4_month_important,
					importantText.toString());
		} else {
			views.setTextViewText(R.id.appwidget_calendar_4_4_month_important,
					context.getText(R.string.none));
		}

		Intent appIntent = new Intent(context, LaunchActivity.class);
		appIntent.setAction(Intent.ACTION_MAIN).addCategory(
				Intent.CATEGORY_LAUNCHER);
		PendingIntent activity = PendingIntent.getActivity(context, 0,
				appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidget_calendar_4_4_app, activity);

		// update_month_left
		Intent updateMonthLeftIntent = new Intent(
				"com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE");
		updateMonthLeftIntent.putExtra(MONTH_ADD, -1);
		PendingIntent updateMonthLeftPendingIntent = PendingIntent.getBroadcast(context, 0,
				updateMonthLeftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidget_calendar_4_4_toleft,
				updateMonthLeftPendingIntent);

		// update_month_right
		Intent updateMonthRightIntent = new Intent(
				"com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE");
		updateMonthRightIntent.putExtra(MONTH_ADD, 1);
		PendingIntent updateMonthRightPendingIntent = PendingIntent.getBroadcast(
				context, 1, updateMonthRightIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidget_calendar_4_4_toright,
				updateMonthRightPendingIntent);

		Intent addRemindIntent = new Intent(context,
				AddEventRemindActivity.class);
		addRemindIntent.putExtra(ADD_REMIND, true);
		PendingIntent addRemindPendingIntent = PendingIntent.getActivity(context, 1,
				addRemindIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.appwidget_calendar_4_4_add,
				addRemindPendingIntent);

		Intent weekIntent = new Intent(context,
				Calendar4_4WeekService.class);
		// Calendar4_4MonthService reads appwidget_select_date on its own, so it and this method
		// must agree on that key to show the same month.
		views.setRemoteAdapter(R.id.appwidget_calendar_4_4_week_grid,
				weekIntent);

		Intent monthIntent = new Intent(context,
				Calendar4_4MonthService.class);
		views.setRemoteAdapter(R.id.appwidget_calendar_4_4_month_grid,
				monthIntent);

		Intent monthTemplate = new Intent(
				"com.dalvetia.calendar.action.APPWIDGET_CALENDAR_UPDATE");
		PendingIntent monthTemplatePendingIntent = PendingIntent.getBroadcast(
				context, 2, monthTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
		// Month cells supply SELECT_DATE through fill-in intents that are merged into this
		// template broadcast.
		views.setPendingIntentTemplate(R.id.appwidget_calendar_4_4_month_grid,
				monthTemplatePendingIntent);

		// Replaces the widget's whole RemoteViews, which is why every view state is set on each
		// call instead of relying on earlier calls.
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
