/*
 * Shows one note from the "note" extra, with its title and mixed text and image content. The edit
 * button opens AddEventNoteActivity with the note. The right button confirms, flags the note
 * deleted, saves it through EventHelper.updateNote and returns it under RESPONSE_NOTE. An editor
 * result carrying RESPONSE_NOTE is passed on and the screen closes. Image taps open
 * ImageBrowserActivity at the tapped image.
 */
package com.dalvetia.calendar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.dialog.ZPAlertDialog;

import java.util.Arrays;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ImageMovementMethod;
import zwp.library.widget.ZPMixedTextView;

public class ShowEventNoteActivity extends ZPActionBarActivity implements View.OnClickListener, ImageMovementMethod.OnImageClickListener {

	/**
	 * Read from the intent in onCreate; edit and delete both send this same object back out.
	 */
	private Note note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_event_note);

		ZPActionBar actionBar = getZPActionBar();
		actionBar.setRightButtonImage(R.drawable.actionbar_icon_delete);
		actionBar.setCustomView(R.layout.actionbar_show_event_edit);
		((TextView) actionBar.findViewById(R.id.actionbar_show_event_title)).setText(R.string.detail);

		actionBar.findViewById(R.id.actionbar_show_event_edit).setOnClickListener(this);

		// 便签
		note = getIntent().getParcelableExtra("note");

		TextView title = (TextView) findViewById(R.id.show_event_note_title);
		ZPMixedTextView content = (ZPMixedTextView) findViewById(R.id.show_event_note_content);

		// Routes image taps in the content to onClick(String[], String).
		content.setOnImageClickListener(this);

		// 标题
		title.setText(note.getTitle());

		// 便签内容
		content.setText(note.getContent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_show_event_edit:
			Intent intent = new Intent(this, AddEventNoteActivity.class);
			intent.putExtra("note", note);
			// onActivityResult ignores this request code and reacts only to result code
			// RESPONSE_NOTE.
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
							// The note is flagged first, then saved, then put into the result, so
							// the caller gets the note as it was saved.
							note.setIsDelete(true);
							EventHelper.updateNote(ShowEventNoteActivity.this, note);

							Intent intent = new Intent();
							intent.putExtra("note", note);
							setResult(Codes.RESPONSE_NOTE, intent);
							onBackPressed();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// RESPONSE_NOTE from the editor is forwarded unchanged, with its intent, to this screen's
		// caller.
		if (resultCode == Codes.RESPONSE_NOTE) {
			setResult(resultCode, intent);
			// The screen closes instead of redisplaying, since the note field still holds the
			// object from before the edit.
			onBackPressed();
		}
	}

	@Override
	public void onClick(String[] urls, String url) {
		Intent intent = new Intent(this, ImageBrowserActivity.class);
		intent.putExtra("urls", urls);
		// Position of the tapped url in urls; -1 if it is absent (List.indexOf).
		int index = Arrays.asList(urls).indexOf(url);
		intent.putExtra("index", index);
		startActivity(intent);
	}
}
