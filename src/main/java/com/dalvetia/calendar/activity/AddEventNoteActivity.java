/*
 * Edits a note made of a title field and a content field: a new note when the intent has no "note"
 * extra, or an existing one when that extra carries a Note parcelable. focusView tracks which
 * field last gained focus. Undo, redo, the undo and redo button states, and voice results all act
 * on that field. Pressing done checks the two trimmed texts, stores a new or updated Note through
 * EventHelper and returns it as the result. Picking an image starts ImageChooseActivity, and
 * onActivityResult uploads the chosen image in the background and appends an image tag to the
 * content.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidubce.services.bos.model.PutObjectResponse;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.event.Note;
import com.dalvetia.calendar.utils.GraphicUtil;
import com.dalvetia.calendar.utils.MD5;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.widget.ZPEventBar;
import com.dalvetia.calendar.values.Urls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ImageGetter;
import zwp.library.widget.ProgressHUD;
import zwp.library.widget.ZPComplexEditText;

/**
 * 编辑笔记页面
 */
public class AddEventNoteActivity extends ZPActionBarActivity
        implements View.OnClickListener, ZPComplexEditText.OnTextChangeListener, View.OnFocusChangeListener, ZPEventBar.ZPEventBarListener {

    private ZPEventBar eventBar;
    /**
     * 笔记标题和内容
     */
    private ZPComplexEditText titleView;
    private ZPComplexEditText contentView;

    /**
     * 标题栏按钮
     */
    private ImageButton closeBtn;
    private ImageButton undoBtn;
    private ImageButton redoBtn;
    private ImageButton doneBtn;

    /**
     * 当前活动可能传入的数据
     */
    private Note note;

    /**
     * 当前获得焦点的编辑框，撤销和重做基于此View
     */
    private ZPComplexEditText focusView;

    /**
     * 标记第一次进入页面
     */
    private boolean isFirstIn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusTranslucent(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event_note);
        setSwipeBackEnable(false);

        // 获得actionbar
        final ZPActionBar actionBar = getZPActionBar();
        // 设置自定义布局
        actionBar.setCustomView(R.layout.actionbar_edit);
        // 获取视图控件
        closeBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_close);
        undoBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_undo);
        redoBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_redo);
        doneBtn = (ImageButton) actionBar.findViewById(R.id.actionbar_edit_done);

        // 设置撤销和重做按钮显示
        undoBtn.setVisibility(View.VISIBLE);
        redoBtn.setVisibility(View.VISIBLE);

        // 设置监听
        closeBtn.setOnClickListener(this);
        undoBtn.setOnClickListener(this);
        redoBtn.setOnClickListener(this);
        doneBtn.setOnClickListener(this);

        // 设置按钮点击状态
        undoBtn.setEnabled(false);
        redoBtn.setEnabled(false);

        // 获取视图控件
        eventBar = (ZPEventBar) findViewById(R.id.add_event_note_event_bar);
        titleView = (ZPComplexEditText) findViewById(R.id.add_event_note_title);
        contentView = (ZPComplexEditText) findViewById(R.id.add_event_note_content);

        eventBar.onCreate(this);
        eventBar.setZPEventBarListener(this);

        titleView.setOnTextChangeListener(this);
        contentView.setOnTextChangeListener(this);
        titleView.setOnFocusChangeListener(this);
        contentView.setOnFocusChangeListener(this);

        // 初始化数据
        note = getIntent().getParcelableExtra("note");
        // Undo, redo and voice input go to the content field until another field gains focus.
        focusView = contentView;
        if (note == null) {
            // A new note shows the keyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            // An empty stored title is not set, so the title field stays empty.
            if (note.getTitle().length() > 0) {
                titleView.setText(note.getTitle());
            }
            contentView.setText(note.getContent());
            // An existing note only resizes for the keyboard without forcing it visible, and
            // onResume also skips requesting focus for it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a new note, on its first resume, moves focus to the content field.
        if ((note == null) && isFirstIn) {
            contentView.requestFocus();
            isFirstIn = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what eventBar.onCreate(this) set up in onCreate, before super.onDestroy runs.
        eventBar.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode RESPONSE_CHOOSE_IMAGE starts an upload, and requestCode is not checked.
        // The image tag always goes into the content field, whichever field has focus.
        if (resultCode == Codes.RESPONSE_CHOOSE_IMAGE) {
            new AsyncTask<Void, Void, PutObjectResponse>() {
                private String key;
                private ProgressHUD hud;

                @Override
                protected void onPreExecute() {
                    hud = ProgressHUD.show(AddEventNoteActivity.this, R.string.waiting, null);
                }

                @Override
                protected PutObjectResponse doInBackground(Void... params) {
                    try {
                        Uri uri = data.getData();
                        // A null cursor, a null bitmap or any exception yields null, which is
                        // shown as the upload error toast. Otherwise the MD5 of the JPEG bytes
                        // names the uploaded object.
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null) {
                            Bitmap bitmap;
                            try {
                                cursor.moveToFirst();
                                // 获取角度
                                String angle = cursor.getString(
                                        cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                                // 压缩图片
                                bitmap = GraphicUtil.getSizedImage(getContentResolver(), uri, angle, 1000);
                            } finally {
                                cursor.close();
                            }

                            // 将图片转换为二进制文件
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            if (bitmap != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] bytes = baos.toByteArray();
                                // 生成图片key值
                                key = "image/" + MD5.getMD5(bytes) + ".jpeg";
                                // 上传图片
                                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                                return HttpHelper.putObjectToBOS(key, bis);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(PutObjectResponse response) {
                    // Success needs a non-null response with a non-null ETag.
                    hud.hide();
                    if (response != null && response.getETag() != null) {
                        // 上传成功后插入图片标签
                        String url = ImageGetter.makeImageTag(Urls.BCEBOS + key);
                        contentView.append(url);
                    } else {
                        Toast.makeText(AddEventNoteActivity.this, R.string.upload_error, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关闭编辑页
            case R.id.actionbar_edit_close: {
                onBackPressed();
                break;
            }

            // 保存并退出
            case R.id.actionbar_edit_done: {
                // The title is read with getText and the content with getText2. Both are trimmed
                // before the checks.
                String title = titleView.getText().toString().trim();
                String content = contentView.getText2().toString().trim();
                // There are three cases. Both empty leaves without saving or setting a result. A
                // title without content shows a toast and stays. Any non-empty content saves, even
                // with an empty title.
                if (title.length() == 0 && content.length() == 0) {
                    onBackPressed();
                } else if (title.length() > 0 && content.length() == 0) {
                    Toast.makeText(this, R.string.note_content_not_null, Toast.LENGTH_LONG).show();
                    break;
                } else {
                    if (note == null) {
                        // A new note is stored with addNote and kept in the field. An existing
                        // note is updated in place, with its upload flag reset to false.
                        note = new Note(title, content);
                        EventHelper.addNote(this, note);
                    } else {
                        note.setTitle(title);
                        note.setContent(content);
                        note.setIsUpload(false);
                        EventHelper.updateNote(this, note);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("note", note);
                    // The result is set before leaving, so the caller gets RESPONSE_NOTE and the
                    // note.
                    setResult(Codes.RESPONSE_NOTE, intent);
                    // This class does not override onBackPressed, so the superclass handles
                    // leaving the page.
                    onBackPressed();
                }
                break;
            }

            // 撤销编辑
            case R.id.actionbar_edit_undo: {
                // Acts on whichever field last gained focus, which is the content field at start.
                focusView.undo();
                break;
            }

            // 重做编辑
            case R.id.actionbar_edit_redo: {
                focusView.redo();
                break;
            }
        }
    }

    @Override
    public void onTextChange(ZPComplexEditText editText, CharSequence text) {
        // The buttons follow focusView's history, not the field that changed. For example, an
        // image tag appended to the content while the title has focus leaves the buttons showing
        // the title's state.
        if (focusView != null) {
            undoBtn.setEnabled(focusView.canUndo());
            redoBtn.setEnabled(focusView.canRedo());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 焦点改变则重置撤销和重做按钮状态
        if (hasFocus) {
            // Losing focus is ignored. The field that gains focus next replaces focusView and
            // resets both buttons from its own history.
            switch (v.getId()) {
                case R.id.add_event_note_title:
                case R.id.add_event_note_content: {
                    focusView = (ZPComplexEditText) v;
                    undoBtn.setEnabled(focusView.canUndo());
                    redoBtn.setEnabled(focusView.canRedo());
                    break;
                }
            }
        }
    }

    @Override
    public void onImageSelectClick(ZPEventBar eventBar) {
        Intent intent = new Intent(this, ImageChooseActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onVoiceResultGet(ZPEventBar eventBar, String result) {
        // Each voice result goes into the focused field followed by a full-width comma, so
        // consecutive results stay separated.
        focusView.append(result + "，");
    }

    @Override
    public void onLocationGet(ZPEventBar eventBar, String location) {

    }
}
