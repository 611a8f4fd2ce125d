/*
 * Lets the user set up a home-screen widget right after it is placed. It shows a preview over the
 * current wallpaper, a seek bar for background transparency and, for the clock and weather
 * widgets, a choice of two styles. The widget id comes from the launching intent. onCreate,
 * onCheckedChanged and onClick each look up that id's provider and branch on the end of its short
 * class name. On done, the chosen values are stored under keys ending in the widget id and the
 * matching provider redraws the widget; showAlert then finishes with RESULT_OK carrying the id.
 */
package com.dalvetia.calendar.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.response.Problem;
import com.dalvetia.calendar.dao.ProblemDao;
import com.dalvetia.calendar.provider.Calendar4_4AppWidgetProvider;
import com.dalvetia.calendar.provider.Clock4_1AppWidgetProvider;
import com.dalvetia.calendar.provider.Clock4_2AppWidgetProvider;
import com.dalvetia.calendar.provider.Weather4_1AppWidgetProvider;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;
import com.zhy.changeskin.SkinManager;

import zwp.library.widget.ZPSegmentGroup;

public class AppWidgetConfigure extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Starts invalid so that onCreate can detect a launch without the id extra and finish.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private SeekBar seekBar;
    private TextView percentView;
    private ImageView imageView;
    /**
     * Selected style, 0 or 1, set by onCheckedChanged and saved on done; it stays 0 if the user
     * never touches the segment group.
     */
    private int style = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that any early finish, including the close button, reports cancellation,
        // which makes the host drop the just-placed widget.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.appwidget_configure);
        SkinManager.getInstance().register(this);
        View rootView = findViewById(R.id.appwidget_configure_bg);
        ImageButton doneButton = (ImageButton) findViewById(R.id.sheet_done_button);
        ImageButton closeButton = (ImageButton) findViewById(R.id.sheet_close_button);
        ZPSegmentGroup styleGroup = (ZPSegmentGroup) findViewById(R.id.appwidget_configure_style);
        TextView titleView = (TextView) findViewById(R.id.appwidget_configure_title);
        seekBar = (SeekBar) findViewById(R.id.appwidget_configure_seekbar);
        percentView = (TextView) findViewById(R.id.appwidget_configure_percent);
        imageView = (ImageView) findViewById(R.id.appwidget_configure_image);
        // The wallpaper is used as the background so the preview looks as it would on the home
        // screen.
        rootView.setBackgroundDrawable(WallpaperManager.getInstance(this).getDrawable());
        // The preview background starts fully transparent until onProgressChanged sets its alpha.
        imageView.getBackground().setAlpha(0);
        doneButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        styleGroup.setOnCheckedChangeListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a valid id there is nothing to configure, so the activity finishes with the
        // cancelled result already set.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
        // Providers are told apart by the end of the short class name. Only the calendar widget
        // hides the style choice and shows a title instead, and each preview0 image matches style
        // 0.
        if (info.provider.getShortClassName().endsWith(Clock4_1AppWidgetProvider.class.getSimpleName())) {
            imageView.setImageResource(R.mipmap.appwidget_clock_4_1_preview0);
            styleGroup.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else if (info.provider.getShortClassName().endsWith(Clock4_2AppWidgetProvider.class.getSimpleName())) {
            imageView.setImageResource(R.mipmap.appwidget_clock_4_2_preview0);
            styleGroup.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else if (info.provider.getShortClassName().endsWith(Calendar4_4AppWidgetProvider.class.getSimpleName())) {
            imageView.setImageResource(R.mipmap.appwidget_calendar_4_4_preview);
            styleGroup.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        } else if (info.provider.getShortClassName().endsWith(Weather4_1AppWidgetProvider.class.getSimpleName())) {
            imageView.setImageResource(R.mipmap.appwidget_weather_4_1_preview0);
            styleGroup.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sheet_done_button:
                // The keys carry the widget id, so each placed instance keeps its own settings;
                // for id 12 they are appwidget_alpha_12 and appwidget_style_12. Both are stored
                // before the matching provider's updateAppWidget is called below.
                Preferences.put(this, "appwidget_alpha_" + mAppWidgetId, seekBar.getProgress());
                Preferences.put(this, "appwidget_style_" + mAppWidgetId, style);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
                // Same dispatch as in onCreate. A provider that matches no branch gets no update,
                // but the alert and the result still follow.
                if (info.provider.getShortClassName().endsWith(Clock4_1AppWidgetProvider.class.getSimpleName())) {
                    Clock4_1AppWidgetProvider.updateAppWidget(this, appWidgetManager, mAppWidgetId);
                } else if (info.provider.getShortClassName().endsWith(Clock4_2AppWidgetProvider.class.getSimpleName())) {
                    Clock4_2AppWidgetProvider.updateAppWidget(this, appWidgetManager, mAppWidgetId);
                } else if (info.provider.getShortClassName().endsWith(Calendar4_4AppWidgetProvider.class.getSimpleName())) {
                    Calendar4_4AppWidgetProvider.updateAppWidget(this, appWidgetManager, mAppWidgetId);
                } else if (info.provider.getShortClassName().endsWith(Weather4_1AppWidgetProvider.class.getSimpleName())) {
                    Weather4_1AppWidgetProvider.updateAppWidget(this, appWidgetManager, mAppWidgetId);
                }
                // The result is set and the activity finished inside showAlert, either at once or
                // from a dialog button.
                showAlert(this);
                break;
            case R.id.sheet_close_button:
                finish();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is shown as a percentage of transparency, so higher progress means a more
        // see-through background.
        percentView.setText(progress + "%");
        // Maps progress 0 to 100 onto alpha 255 to 0 with integer math; for progress 40, 255 * 60
        // / 100 = 153.
        imageView.getBackground().setAlpha(255 * (100 - progress) / 100);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void showAlert(final Context context) {
        // Either dialog button writes this flag from the dialog's check box, so once it is checked
        // the warning is skipped on later configurations.
        boolean isNotShowAlert = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("appwidget_not_show_alert", false);
        if (isNotShowAlert) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else {
            // Both buttons save the check box state, set RESULT_OK with the widget id and finish;
            // only the positive one first opens a help page.
            ZPAlertDialog dialog = new ZPAlertDialog(context);
            dialog.setLevel(ZPAlertDialog.WARN);
            dialog.setTitle2(R.string.warn);
            dialog.setMessage(R.string.widget_not_update);
            dialog.setCheckBoxText(R.string.next_not_alert);
            dialog.setPositiveButton(R.string.look_way, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Loads the stored problem entry with id 1 and opens its URL in
                    // WebBrowserActivity.
                    Problem problem = new ProblemDao(context).selectProblem(1);
                    Intent intent = new Intent(context, WebBrowserActivity.class);
                    String title = problem.getTitle();
                    // A title longer than 8 characters is cut to its first 7 plus an ellipsis. A
                    // 12-character title becomes 7 characters followed by "...", while an
                    // 8-character one is kept whole.
                    intent.putExtra("title_key", title.length() > 8 ? (title.substring(0, 7) + "...") : title);
                    intent.putExtra("url_key", problem.getUrl());
                    context.startActivity(intent);
                    boolean isNotShowAlert = ((ZPAlertDialog) dialog).isChecked();
                    Preferences.put(context, "appwidget_not_show_alert", isNotShowAlert);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean isNotShowAlert = ((ZPAlertDialog) dialog).isChecked();
                    Preferences.put(context, "appwidget_not_show_alert", isNotShowAlert);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(mAppWidgetId);
        // Only the two style segments are handled. The calendar provider has no branch here
        // because onCreate hides its style group.
        switch (checkedId) {
            case R.id.appwidget_configure_style_type1:
                style = 0;
                if (info.provider.getShortClassName().endsWith(Clock4_1AppWidgetProvider.class.getSimpleName())) {
                    imageView.setImageResource(R.mipmap.appwidget_clock_4_1_preview0);
                } else if (info.provider.getShortClassName().endsWith(Clock4_2AppWidgetProvider.class.getSimpleName())) {
                    imageView.setImageResource(R.mipmap.appwidget_clock_4_2_preview0);
                } else if (info.provider.getShortClassName().endsWith(Weather4_1AppWidgetProvider.class.getSimpleName())) {
                    imageView.setImageResource(R.mipmap.appwidget_weather_4_1_preview0);
                }
                break;
            case R.id.appwidget_configure_style_type2:
                style = 1;
                if (info.provider.getShortClassName().endsWith(Clock4_1AppWidgetProvider.class.getSimpleName())) {
                    imageView.setImageResource(R.mipmap.appwidget_clock_4_1_preview1);
                } else if (info.provider.getShortClassName().endsWith(Clock4_2AppWidgetProvider.class.getSimpleName())) {
                    imageView.setImageResource(R.mipmap.appwidget_clock_4_2_preview1);
                } else if (info.provider.getShortClassName().endsWith(Weather4_1AppWidgetProvider.class.getSimpleName())) {
                    imageView.setImageResource(R.mipmap.appwidget_weather_4_1_preview1);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        SkinManager.getInstance().unregister(this);
    }
}
