/*
 * Edits a single diary entry: a new one when the intent has no "diary" extra, or an existing one
 * when that extra carries a Diary parcelable. onCreate wires the action bar buttons, the content
 * editor and the event bar. It then loads the time, calendar status, location, mood and text into
 * fields that the click handlers and callbacks keep updating. Pressing done writes those fields
 * into a Diary, stores it through EventHelper and returns it as the activity result. Picking an
 * image starts ImageChooseActivity, and onActivityResult compresses the chosen image, uploads it
 * in the background and appends an image tag to the text.
 */
package com.dalvetia.calendar.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidubce.services.bos.model.PutObjectResponse;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.Diary;
import com.dalvetia.calendar.utils.GraphicUtil;
import com.dalvetia.calendar.utils.MD5;
import com.dalvetia.calendar.utils.helpers.EventHelper;
import com.dalvetia.calendar.utils.helpers.HttpHelper;
import com.dalvetia.calendar.values.Codes;
import com.dalvetia.calendar.values.Preferences;
import com.dalvetia.calendar.widget.ZPEventBar;
import com.dalvetia.calendar.widget.popup.ZPMoodPopupWindow;
import com.dalvetia.calendar.widget.sheet.ZPAbstractActionSheet;
import com.dalvetia.calendar.widget.sheet.ZPDateTimeSelectSheet;
import com.dalvetia.calendar.values.Urls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.ImageGetter;
import zwp.library.widget.ProgressHUD;
import zwp.library.widget.ZPComplexEditText;

/**
 * 编辑日记页面
 */
public class AddEventDiaryActivity extends ZPActionBarActivity
        implements View.OnClickListener, ZPComplexEditText.OnTextChangeListener,
        ZPMoodPopupWindow.OnMoodSelectedListener, ZPEventBar.ZPEventBarListener {

    /**
     * 标题栏按钮
     */
    private ImageButton closeBtn;
    private ImageButton undoBtn;
    private ImageButton redoBtn;
    private ImageButton doneBtn;

    private ZPComplexEditText contentView;
    private ZPEventBar eventBar;
    private Button datetimeBtn;
    private ImageButton moodBtn;

    /**
     * 当前活动可能传入的数据
     */
    private Diary diary;

    /**
     * 插入的时间和日期
     */
    private Calendate calendate;
    /**
     * Calendar mode of calendate. It is copied from the diary or from the date sheet and saved
     * with the entry.
     */
    private int status;
    /**
     * Set from the loaded diary or from onLocationGet, and cleared on save when the location view
     * is hidden.
     */
    private String location;
    /**
     * Mood code saved with the entry. It stays 0 unless a loaded diary has a mood or onSelected
     * picks one.
     */
    private int mood = 0;
    /**
     * 标记第一次进入页面
     */
    private boolean isFirstIn = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusTranslucent(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event_diary);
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
        contentView = (ZPComplexEditText) findViewById(R.id.add_event_diary_content);
        eventBar = (ZPEventBar) findViewById(R.id.add_event_diary_event_bar);
        datetimeBtn = (Button) findViewById(R.id.add_event_diary_datetime_btn);
        moodBtn = (ImageButton) findViewById(R.id.add_event_diary_mood_btn);

        contentView.setOnTextChangeListener(this);
        eventBar.onCreate(this);

        // 设置监听
        datetimeBtn.setOnClickListener(this);
        moodBtn.setOnClickListener(this);
        eventBar.setZPEventBarListener(this);

        contentView.requestFocus();

        // 初始化数据
        diary = getIntent().getParcelableExtra("diary");
        if (diary == null) {
            // 新建日记
            Calendar calendar = Calendar.getInstance();
            // Clearing seconds and milliseconds leaves the new entry's time at whole minutes.
            calendar.clear(Calendar.SECOND);
            calendar.clear(Calendar.MILLISECOND);
            calendate = new Calendate(calendar);
            // STATUS_SOLAR selects the solar display in setTimeText. Any other status is shown in
            // the lunar form.
            status = Calendate.STATUS_SOLAR;

            // 读取配置判断是否显示位置栏
            boolean locationViewShow = PreferenceManager.getDefaultSharedPreferences(this)
                    .getBoolean("diary_location_show", false);
            // The preference is written on each save, so the location bar reappears if it was
            // shown at the last save.
            if (locationViewShow) {
                eventBar.showLocationView(null);
            }
        } else {
            // 编辑日记
            calendate = diary.getCalendate();
            status = diary.getStatus();
            location = diary.getLocation();
            // An edited diary always shows the location view, even when its location is null.
            eventBar.showLocationView(location);
            mood = diary.getMood();
            // Codes 1 to 5 each pick an icon. Any other value, including 0, leaves the button's
            // current icon.
            switch (mood) {
                case 1:
                    moodBtn.setImageResource(R.mipmap.icon_mood_normal);
                    break;

                case 2:
                    moodBtn.setImageResource(R.mipmap.icon_mood_happy);
                    break;

                case 3:
                    moodBtn.setImageResource(R.mipmap.icon_mood_angry);
                    break;

                case 4:
                    moodBtn.setImageResource(R.mipmap.icon_mood_sadness);
                    break;

                case 5:
                    moodBtn.setImageResource(R.mipmap.icon_mood_fear);
                    break;
            }
            contentView.setText(diary.getContent());
        }
        // Runs for both branches, so the button shows either the loaded time or the current one.
        setTimeText(calendate, status);

        initPermission();
    }

    /**
     * 获取权限
     */
    private void initPermission() {
        // Only permissions not yet granted are requested, and no request is made when all are
        // granted. Request code REQUEST_PERMISSION has no result handler in this class.
        String permissions[] = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        ArrayList<String> toApplyList = new ArrayList<>();

        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
            }
        }
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), Codes.REQUEST_PERMISSION);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is requested on the first resume only, so returning from the image chooser does
        // not move the cursor again.
        if (isFirstIn) {
            contentView.requestFocus();
            isFirstIn = false;
        }
    }

    /**
     * 设置时间文本
     *
     * @param calendate 时间
     * @param status    历法
     */
    private void setTimeText(Calendate calendate, int status) {
        // Solar mode uses the pattern yyyy.MM.dd EEEE: a four-digit year, a two-digit month and
        // day joined by dots, then the full weekday name.
        if (status == Calendate.STATUS_SOLAR) {
            datetimeBtn.setText(calendate.formatSolar("yyyy.MM.dd EEEE"));
        } else {
            // Lunar mode joins getiYear with 年, then getlMonth, then getlDate plus a space, then
            // the solar weekday name. The month and day are used exactly as the strings Calendate
            // returns.
            String year = calendate.getiYear() + "年";
            String month = calendate.getlMonth();
            String day = calendate.getlDate() + " ";
            String week = calendate.formatSolar("EEEE");
            datetimeBtn.setText(year + month + day + week);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Codes.RESPONSE_CHOOSE_IMAGE) {
            // Only resultCode RESPONSE_CHOOSE_IMAGE starts an upload. requestCode is not checked,
            // so any child activity that finishes with it and returns image data takes this path.
            new AsyncTask<Void, Void, PutObjectResponse>() {
                // Written in doInBackground and read in onPostExecute. It is set only when a
                // bitmap was produced, which a successful response requires.
                private String key;
                private ProgressHUD hud;

                @Override
                protected void onPreExecute() {
                    hud = ProgressHUD.show(AddEventDiaryActivity.this, R.string.waiting, null);
                }

                @Override
                protected PutObjectResponse doInBackground(Void... params) {
                    try {
                        // An exception here, a null cursor or a null bitmap all end in a null
                        // result, which onPostExecute reports with the upload error toast.
                        Uri uri = data.getData();
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        if (cursor != null) {
                            Bitmap bitmap;
                            try {
                                // The first row supplies the orientation column, which is passed
                                // with the uri to getSizedImage. The cursor is closed in finally
                                // whether or not that call succeeds.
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
                                // The same byte array that was hashed is uploaded, so the stored
                                // object matches its key.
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
                    // The HUD shown in onPreExecute is hidden on both outcomes.
                    hud.hide();
                    // Success needs a non-null response and a non-null ETag. The appended tag is
                    // built from Urls.BCEBOS followed by key.
                    if (response != null && response.getETag() != null) {
                        // 上传成功后插入图片标签
                        String url = ImageGetter.makeImageTag(Urls.BCEBOS + key);
                        contentView.append(url);
                    } else {
                        Toast.makeText(AddEventDiaryActivity.this, R.string.upload_error, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what eventBar.onCreate(this) set up in onCreate, before the superclass teardown
        // runs.
        eventBar.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open voice view, and only a second press leaves the page. The close
        // button also goes through here.
        if (eventBar.isVoiceViewShown()) {
            eventBar.hideVoiceView();
        } else {
            super.onBackPressed();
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
                // Trimmed content must not be empty. On empty content a toast shows and the page
                // stays open with nothing saved.
                String content = contentView.getText2().toString().trim();
                if (content.length() == 0) {
                    Toast.makeText(this, R.string.diary_content_not_null, Toast.LENGTH_LONG).show();
                    break;
                } else {
                    // The preference records whether the location bar was shown at save time. A
                    // hidden bar also drops any location received earlier.
                    if (eventBar.isLocationViewShow()) {
                        Preferences.put(this, "diary_location_show", true);
                    } else {
                        location = null;
                        Preferences.put(this, "diary_location_show", false);
                    }
                    // 创建日记
                    if (diary == null) {
                        // A new entry gets a null first constructor argument and is stored with
                        // addDiary. The field then holds it, so it is what gets returned.
                        diary = new Diary(null, content, calendate, status, location, mood);
                        EventHelper.addDiary(this, diary);
                    } else {
                        diary.setContent(content);
                        diary.setCalendate(calendate);
                        diary.setStatus(status);
                        diary.setLocation(location);
                        diary.setMood(mood);
                        // An edited entry has its upload flag reset to false before updateDiary
                        // stores it.
                        diary.setIsUpload(false);
                        EventHelper.updateDiary(this, diary);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("diary", diary);
                    // The caller receives result code RESPONSE_DIARY together with the saved diary.
                    setResult(Codes.RESPONSE_DIARY, intent);
                    // super.onBackPressed skips this class's voice-view check, so saving always
                    // leaves the page, even with the voice view open.
                    super.onBackPressed();
                }
                break;
            }

            // 撤销编辑
            case R.id.actionbar_edit_undo: {
                contentView.undo();
                break;
            }

            // 重做编辑
            case R.id.actionbar_edit_redo: {
                contentView.redo();
                break;
            }

            // 选择日期时间
            case R.id.add_event_diary_datetime_btn: {
                // The sheet starts from the current calendate and status. Only action -1 copies
                // its choice back and refreshes the button text; other actions leave both
                // unchanged.
                new ZPDateTimeSelectSheet(this, calendate, status)
                        .setOnClickListener(new ZPAbstractActionSheet.OnClickListener<ZPDateTimeSelectSheet>() {
                            @Override
                            public void onClick(ZPDateTimeSelectSheet actionSheet, int action) {
                                // 判断点击的是哪个按钮
                                if (action == -1) {
                                    calendate = actionSheet.getCalendate();
                                    status = actionSheet.getStatus();
                                    setTimeText(calendate, status);
                                }
                            }
                        }).show(getContentView());
                break;
            }

            // 选择心情
            case R.id.add_event_diary_mood_btn: {
                ZPMoodPopupWindow popupWindow = new ZPMoodPopupWindow(AddEventDiaryActivity.this);
                popupWindow.setOnMoodSelectedListener(this);
                popupWindow.showAsDropDown(v);
                break;
            }
        }
    }

    @Override
    public void onTextChange(ZPComplexEditText editText, CharSequence text) {
        // Refreshes both buttons from the editor's undo and redo history after each text change.
        undoBtn.setEnabled(editText.canUndo());
        redoBtn.setEnabled(editText.canRedo());
    }

    @Override
    public void onSelected(ZPMoodPopupWindow popupWindow, int mood, int resId, int contentType) {
        // The popup supplies both the mood code to save and the icon resource to show.
        this.mood = mood;
        moodBtn.setImageResource(resId);
    }

    @Override
    public void onImageSelectClick(ZPEventBar eventBar) {
        Intent intent = new Intent(this, ImageChooseActivity.class);
        // The chooser's outcome arrives in onActivityResult, which starts the upload.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onLocationGet(ZPEventBar eventBar, String location) {
        // Stored for saving, but kept only if the location view is still shown when done is
        // pressed.
        this.location = location;
    }

    @Override
    public void onVoiceResultGet(ZPEventBar eventBar, String result) {
        // Voice text is appended to the end of the content with no separator.
        contentView.append(result);
    }
}
