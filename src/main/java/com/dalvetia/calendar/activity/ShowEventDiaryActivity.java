/*
 * Shows one diary passed in the "diary" extra: its date, mood, mixed text and image content, and
 * optional location. The action bar's edit button opens AddEventDiaryActivity with the same diary.
 * The right button confirms, flags the diary deleted, saves it through EventHelper and returns it
 * under RESPONSE_DIARY. The screen closes after either a delete here or a RESPONSE_DIARY from the
 * editor. Tapping an image in the content opens ImageBrowserActivity at that image.
 */
package com.dalvetia.calendar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import java.util.Arrays;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ImageMovementMethod;
import zwp.library.widget.ZPMixedTextView;

public class ShowEventDiaryActivity extends ZPActionBarActivity implements View.OnClickListener, ImageMovementMethod.OnImageClickListener {

	/**
	 * Set from the intent in onCreate and reused by edit, delete and the returned result.
	 */
	private Diary diary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_event_diary);

		ZPActionBar actionBar = getZPActionBar();
		actionBar.setRightButtonImage(R.drawable.actionbar_icon_delete);
		actionBar.setCustomView(R.layout.actionbar_show_event_edit);
		((TextView) actionBar.findViewById(R.id.actionbar_show_event_title)).setText(R.string.detail);

		actionBar.findViewById(R.id.actionbar_show_event_edit).setOnClickListener(this);

		// 日记
		diary = getIntent().getParcelableExtra("diary");

		TextView timeText = (TextView) findViewById(R.id.show_event_diary_time);
		View moodFrame = findViewById(R.id.show_event_diary_mood);
		ImageView moodIcon = (ImageView) findViewById(R.id.show_event_diary_mood_icon);
		TextView moodText = (TextView) findViewById(R.id.show_event_diary_mood_text);
		ZPMixedTextView content = (ZPMixedTextView) findViewById(R.id.show_event_diary_content);
		ImageView locationIcon = (ImageView) findViewById(R.id.show_event_diary_location_icon);
		TextView locationText = (TextView) findViewById(R.id.show_event_diary_location_text);

		// Image taps inside the content are routed to onClick(String[], String) below.
		content.setOnImageClickListener(this);

		Calendate calendate = diary.getCalendate();

		// 时间信息
		if (diary.getStatus() == Calendate.STATUS_SOLAR) {
			String timeString = calendate.formatSolar("yyyy.MM.dd EEEE");
			timeText.setText(timeString);
		} else {
			// The lunar month and day values are joined with no separator between them.
			String timeString = calendate.getiYear() + "年" + calendate.getlMonth() + calendate.getlDate() + " "
					+ calendate.formatSolar("EEEE");
			timeText.setText(timeString);
		}

		// 心情信息
		switch (diary.getMood()) {
		// Mood 0 hides the mood row, and codes 1 to 5 each set an icon and a label. Any other
		// value leaves the row's visibility as the layout set it.
		case 0:
			moodFrame.setVisibility(View.GONE);
			break;
		case 1:
			moodFrame.setVisibility(View.VISIBLE);
			moodIcon.setImageResource(R.mipmap.icon_mood_normal);
			moodText.setText(R.string.mood_normal);
			break;
		case 2:
			moodFrame.setVisibility(View.VISIBLE);
			moodIcon.setImageResource(R.mipmap.icon_mood_happy);
			moodText.setText(R.string.mood_happy);
			break;
		case 3:
			moodFrame.setVisibility(View.VISIBLE);
			moodIcon.setImageResource(R.mipmap.icon_mood_angry);
			moodText.setText(R.string.mood_angry);
			break;
		case 4:
			moodFrame.setVisibility(View.VISIBLE);
			moodIcon.setImageResource(R.mipmap.icon_mood_sadness);
			moodText.setText(R.string.mood_sadness);
			break;
		case 5:
			moodFrame.setVisibility(View.VISIBLE);
			moodIcon.setImageResource(R.mipmap.icon_mood_fear);
			moodText.setText(R.string.mood_fear);
			break;
		}

		// 日记内容
		content.setText(diary.getContent());

		// 位置信息
		String location = diary.getLocation();
		// Icon and text are hidden together when the location is null or empty.
		if (TextUtils.isEmpty(location)) {
			locationIcon.setVisibility(View.GONE);
			locationText.setVisibility(View.GONE);
		} else {
			locationIcon.setVisibility(View.VISIBLE);
			locationText.setVisibility(View.VISIBLE);
			locationText.setText(location);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_show_event_edit:
			Intent intent = new Intent(this, AddEventDiaryActivity.class);
			intent.putExtra("diary", diary);
			// onActivityResult ignores this request code and reacts only to result code
			// RESPONSE_DIARY.
			startActivityForResult(intent, Codes.REQUEST_EDIT);
			break;
		}
	}

	@Override
	public void onItemPressed(int which) {
		switch (which) {
		// RIGHT_BUTTON_TAG asks for confirmation before deleting.
		case ZPActionBar.RIGHT_BUTTON_TAG:
			new ZPAlertDialog(this).setLevel(ZPAlertDialog.WARN).setTitle2(R.string.warn)
					.setMessage(R.string.event_list_affirm_delete)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The diary is flagged and then passed to updateDiary, so the saved
							// record carries the delete flag.
							diary.setIsDelete(true);
							EventHelper.updateDiary(ShowEventDiaryActivity.this, diary);

							Intent intent = new Intent();
							intent.putExtra("diary", diary);
							// The flagged diary goes back to the caller with RESPONSE_DIARY before
							// the screen closes.
							setResult(Codes.RESPONSE_DIARY, intent);
							onBackPressed();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// RESPONSE_DIARY from the editor is forwarded unchanged, so the caller sees the same code
		// whether the deletion happened here or in the editor.
		if (resultCode == Codes.RESPONSE_DIARY) {
			setResult(resultCode, intent);
			onBackPressed();
		}
	}

	@Override
	public void onClick(String[] urls, String url) {
		Intent intent = new Intent(this, ImageBrowserActivity.class);
		intent.putExtra("urls", urls);
		// Index of the tapped url within urls; List.indexOf gives -1 if it is absent.
		int index = Arrays.asList(urls).indexOf(url);
		intent.putExtra("index", index);
		startActivity(intent);
	}
}
