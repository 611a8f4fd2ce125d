/*
 * Runs one speech-recognition session and turns the result into a Remind for
 * AddEventRemindActivity. onCreate creates the recognizer and calls initPermission, which starts
 * listening directly or after onRequestPermissionsResult grants every permission. From then on,
 * recognizer events in onEvent and record-button presses in onClick move the shared status field
 * through its four values, and each move updates the status text, button caption, progress bar and
 * wave animation. Partial results fill bestResult, and the finish event parses it into content and
 * time. The Remind is then returned to the caller, or AddEventRemindActivity is opened and its
 * result is passed back.
 */
package com.dalvetia.calendar.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.event.VoiceRemindListAdapter;
import com.dalvetia.calendar.bean.Calendate;
import com.dalvetia.calendar.bean.event.AheadTime;
import com.dalvetia.calendar.bean.event.Remind;
import com.dalvetia.calendar.bean.event.Repeat;
import com.dalvetia.calendar.utils.helpers.VoiceHelper;
import com.dalvetia.calendar.utils.packager.TextProgresser;
import com.dalvetia.calendar.values.Codes;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音记事activity
 */
@SuppressWarnings("unused")
public class VoiceRemindActivity extends FragmentActivity implements View.OnClickListener, EventListener {

    /**
     * When this extra is true on the incoming intent, the built Remind is returned as this
     * activity's result instead of opening AddEventRemindActivity.
     */
    public static final String FROM_REMIND = "from_remind";
    /**
     * Set to true on the intent that opens AddEventRemindActivity when this screen was not started
     * from that activity.
     */
    public static final String FROM_VOICE = "from_voice";

    private static final int NOTHING = 0;//录音未开始
    private static final int PREPARING = 1;//准备中
    private static final int RECEIVING = 2;//接收音频中
    private static final int PARSERING = 3;//解析音频中
    /**
     * Decides what the record button does in onClick; startListening, cancel, onClick and onEvent
     * are the only writers.
     */
    private int status = NOTHING;//录音状态
    /**
     * Filled in onCreate from the layout before any animation, so stopWave can shrink the wave
     * view back to this size.
     */
    private int width = 0;
    private int height = 0;

    private EventManager asr;
    /**
     * Cleared on asr.ready, overwritten by each qualifying partial event and read on asr.finish;
     * null or empty there is handled as a recognition error.
     */
    private String bestResult;//最佳结果

    private ValueAnimator animator;//波浪动画
    private View waveView;
    private ProgressBar progressBar;
    private TextView statusView;
    private TextView recordView;
    private ListView listView;//帮助列表
    private TextProgresser textProgresser;//文字进度器
    /**
     * Sample phrases shown in the help list below the record button.
     */
    private static String[] texts = {"一会儿提醒我热饭", "过3小时提醒我去拿包裹", "5点30提醒我看电视",
            "明天下午1点提醒我去学校", "两天后是妈妈的生日", "5月20日是爸爸的生日", "农历八月初八是奶奶的生日"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_remind);
        SkinManager.getInstance().register(this);
        statusView = (TextView) findViewById(R.id.voice_remind_status);
        progressBar = (ProgressBar) findViewById(R.id.voice_remind_parser_progress);
        waveView = findViewById(R.id.voice_remind_record_wave);
        ImageButton recordButton = (ImageButton) findViewById(R.id.voice_remind_record_btn);
        Button closeButton = (Button) findViewById(R.id.voice_remind_close_btn);
        recordView = (TextView) findViewById(R.id.voice_remind_record_text);
        listView = (ListView) findViewById(R.id.voice_remind_list);
        listView.setAdapter(new VoiceRemindListAdapter(this, texts));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) waveView.getLayoutParams();
        width = params.width;
        height = params.height;

        recordButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        textProgresser = new TextProgresser();

        // The recognizer is created and its listener registered before initPermission, because
        // initPermission may call startListening at once, which sends asr.start.
        asr = EventManagerFactory.create(this, "asr");
        asr.registerListener(this);
        initPermission();
        //修改进度条颜色为主题色
        progressBar.setIndeterminateDrawable(SkinManager.getInstance().getResourceManager()
                .getDrawableByName("voice_remind_progress"));
    }

    /**
     * 初始化录音所需权限
     */
    private void initPermission() {
        // Only the permissions not yet granted are requested; if none are missing, listening
        // starts immediately.
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ArrayList<String> toApplyList = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                toApplyList.add(perm);
            }
        }
        String[] tmpList = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            // Request code REQUEST_PERMISSION is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), Codes.REQUEST_PERMISSION);
        } else {
            startListening();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Codes.REQUEST_PERMISSION) {
            boolean isPermitted = true;
            for (int grantResult : grantResults) {
                // A single denial makes the result false and closes the screen; an empty
                // grantResults array leaves it true, so listening starts.
                isPermitted = isPermitted && (grantResult == PackageManager.PERMISSION_GRANTED);
            }
            if (isPermitted) {
                startListening();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever AddEventRemindActivity returns, result code and data unchanged, becomes this
        // activity's result, and the screen closes; the request code is not checked.
        setResult(resultCode, data);
        onBackPressed();
    }

    /**
     * 按钮点击
     *
     * @param v 点击控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.voice_remind_close_btn:
                //关闭按钮
                onBackPressed();
                break;
            case R.id.voice_remind_record_btn:
                //录音按钮
                switch (status) {
                    case NOTHING:
                        //空闲，开始录音
                        startListening();
                        break;
                    case PREPARING:
                    case PARSERING:
                        //正在准备、解析，取消
                        cancel();
                        break;
                    case RECEIVING:
                        //正在接收音频，停止采集，进入解析
                        status = PARSERING;
                        textProgresser.start(statusView, getString(R.string.parsering));
                        recordView.setText(R.string.pressed_cancel);
                        stopWave();
                        progressBar.setVisibility(View.VISIBLE);
                        asr.send("asr.stop", null, null, 0, 0);
                        break;
                }
                break;
        }
    }

    /**
     * 开始录音
     */
    private void startListening() {
        // Stays PREPARING until the recognizer reports asr.ready, so a press during this wait
        // cancels the session.
        status = PREPARING;
        textProgresser.start(statusView, getString(R.string.preparing));
        recordView.setText(R.string.pressed_cancel);
        // The map is serialized to a JSON string for asr.start; its sound entries are raw resource
        // ids keyed by recognition stage.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sound_start", R.raw.bdspeech_recognition_start);
        params.put("sound_end", R.raw.bdspeech_speech_end);
        params.put("sound_success", R.raw.bdspeech_recognition_success);
        params.put("sound_error", R.raw.bdspeech_recognition_error);
        params.put("sound_cancel", R.raw.bdspeech_recognition_cancel);
        params.put("pid", 15361);
        params.put("accept-audio-volume", false);
        asr.send("asr.start", new JSONObject(params).toString(), null, 0, 0);
    }

    /**
     * 取消录音识别
     */
    private void cancel() {
        // No stopWave call is needed, because cancel is only reached from PREPARING or PARSERING,
        // and the wave runs only while RECEIVING.
        status = NOTHING;
        textProgresser.cancel();
        statusView.setText(R.string.canceled);
        recordView.setText(R.string.pressed_start);
        progressBar.setVisibility(View.INVISIBLE);
        asr.send("asr.cancel", null, null, 0, 0);
    }

    /**
     * 开始波浪效果
     */
    private void startWave() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) waveView.getLayoutParams();
        // Grows from the current view width to the full screen width; after stopWave the current
        // width equals the saved width.
        final int start = params.width;
        final int end = getResources().getDisplayMetrics().widthPixels;
        animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                params.width = val;
                params.height = val;
                waveView.setLayoutParams(params);
                // Alpha falls as the circle grows; with start 100 and a 1080px screen, val 540
                // gives alpha 100/540 ≈ 0.19.
                waveView.setAlpha((float) start / val);
            }
        });
        animator.setDuration(3000);
        // Repeats every 3000 ms with no end, so it runs until stopWave or onDestroy cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    /**
     * 停止波浪效果
     */
    private void stopWave() {
        // animator stays null until the first startWave, so calls before any recording do nothing.
        if (animator != null) {
            animator.cancel();
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) waveView.getLayoutParams();
            params.width = width;
            params.height = height;
            waveView.setLayoutParams(params);
            waveView.setAlpha(1.0f);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the recognizer, the text progress and the animation before the activity goes, so
        // none of them keeps running after the screen is destroyed.
        asr.send("asr.cancel", null, null, 0, 0);
        textProgresser.cancel();
        if (animator != null) {
            animator.cancel();
        }
        super.onDestroy();
        SkinManager.getInstance().unregister(this);
    }

    /**
     * 识别语音返回结果
     *
     * @param event   事件
     * @param params  json格式的参数集合
     * @param data    二进制数据，可能为null
     * @param offset  数据偏移量
     * @param dataLen 有效数据长度
     */
    @Override
    public void onEvent(String event, String params, byte[] data, int offset, int dataLen) {

        // Only ready, end, partial and finish change state; the other branches are placeholders
        // that do nothing.
        if (event.equals("asr.loaded")) {
            //语音识别功能加载完成
        } else if (event.equals("asr.unloaded")) {
            //语音识别卸载完成
        } else if (event.equals("asr.ready")) {
            //引擎就绪，可以开始说话
            bestResult = null;
            // The RECEIVING state and the wave both begin only once the engine is ready, and
            // bestResult is reset so text from an earlier round cannot be reused.
            status = RECEIVING;
            textProgresser.start(statusView, getString(R.string.receiving));
            recordView.setText(R.string.pressed_stop);
            startWave();
        } else if (event.equals("asr.begin")) {
            //检测到说话开始
        } else if (event.equals("asr.end")) {
            //检测到说话结束
            status = PARSERING;
            textProgresser.start(statusView, getString(R.string.parsering));
            recordView.setText(R.string.pressed_cancel);
            stopWave();
            progressBar.setVisibility(View.VISIBLE);
        } else if (event.equals("asr.partial")) {
            //连续上屏
            if (params.contains("\"nlu_result\"") && dataLen > 0 && data.length > 0) {
                try {
                    bestResult = new JSONObject(new String(data, offset, dataLen))
                            .getJSONObject("merged_res").getJSONObject("semantic_form").getString("parsed_text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (event.equals("asr.finish")) {
            //识别结束，最终识别结果或识别错误码及错误消息
            asr.send("asr.cancel", null, null, 0, 0);
            try {
                // Success needs both error 0 and a non-empty bestResult; if params lack an error
                // field, the exception is printed and the screen stays in PARSERING.
                int error = new JSONObject(params).getInt("error");
                if (error == 0 && !TextUtils.isEmpty(bestResult)) {
                    //识别正确，并有解析结果
                    textProgresser.cancel();
                    status = NOTHING;
                    statusView.setText(bestResult);
                    stopWave();
                    progressBar.setVisibility(View.INVISIBLE);

                    //解析内容和时间
                    String content = VoiceHelper.parserContent(bestResult);
                    // Content and time are parsed from the same text; a dateTime of zero or below
                    // falls back to the current moment.
                    long dateTime = VoiceHelper.parserTime(bestResult);
                    if (!TextUtils.isEmpty(content)) {
                        recordView.setText(R.string.pressed_start);
                        final Calendate mDate = dateTime > 0 ? new Calendate(dateTime) : new Calendate(Calendar.getInstance());
                        // The date counts as lunar only when the recognized text contains 农历, as
                        // in the last help phrase; otherwise it is solar.
                        Remind remind = new Remind(
                                content,
                                mDate,
                                bestResult.contains("农历") ? Calendate.STATUS_LUNAR : Calendate.STATUS_SOLAR,
                                new AheadTime(),
                                new Repeat()
                        );

                        final Intent remindIntent = new Intent(this, AddEventRemindActivity.class);
                        remindIntent.putExtra("remind", remind);
                        if (getIntent().getBooleanExtra(FROM_REMIND, false)) {
                            //从AddEventRemindActivity跳转过来的，直接将结果返回
                            setResult(Activity.RESULT_CANCELED, remindIntent);
                            onBackPressed();
                        } else {
                            //从其它位置跳转过来的，跳转至AddEventRemindActivity进行确认后再返回
                            remindIntent.putExtra(FROM_VOICE, true);
                            // The confirmed result comes back through onActivityResult, which
                            // passes it on and closes this screen.
                            startActivityForResult(remindIntent, 1);
                        }
                    } else {
                        //解析不到有效内容
                        recordView.setText(R.string.parser_failed);
                    }
                } else {
                    //识别错误
                    textProgresser.cancel();
                    // Any failure resets the status, the progress bar and the wave, so the next
                    // press starts a fresh session.
                    status = NOTHING;
                    statusView.setText(R.string.recognition_error);
                    recordView.setText(R.string.pressed_start);
                    stopWave();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (event.equals("asr.long-speech.finish")) {
            //长语音识别结束
        } else if (event.equals("asr.exit")) {
            //识别引擎结束
        } else if (event.equals("asr.volume")) {
            //返回音量变化消息
        } else if (event.equals("asr.audio")) {
            //返回原始音频数据
        }
    }
}
