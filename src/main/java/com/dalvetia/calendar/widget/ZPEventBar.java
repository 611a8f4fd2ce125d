/*
 * Tool bar shown above the text input that offers three actions: picking an image, showing the
 * current location with weather, and recording a voice note that a speech-recognition EventManager
 * turns into text. Button clicks arrive in onClick. Location text comes from the application's
 * cached weather or, when that is incomplete, from a WeatherTask refresh whose outcome returns
 * through onWeatherReceive or onWeatherReceiveError. Voice input is a small state machine held in
 * the status field and advanced both by the record button and by recognizer events in onEvent,
 * with results going out through ZPEventBarListener. The host must call onCreate to close the
 * voice panel when the keyboard opens, and onDestroy to unregister the keyboard, weather and
 * recognizer listeners.
 */
package com.dalvetia.calendar.widget;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.response.Weather;
import com.dalvetia.calendar.task.WeatherTask;
import com.dalvetia.calendar.utils.packager.TextProgresser;
import com.dalvetia.calendar.utils.systems.KeyboardVisibilityEvent;
import com.dalvetia.calendar.utils.systems.SystemServiceTool;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入框上面的工具栏
 */

public class ZPEventBar extends LinearLayout implements View.OnClickListener,
        MyApplication.OnWeatherReceiveListener, EventListener {

    /**
     * Callbacks to the host for image-button clicks, for the location text once weather has been
     * shown, and for the final recognized voice text, which can be null when no clean partial
     * result was kept.
     */
    public interface ZPEventBarListener {
        void onImageSelectClick(ZPEventBar v);
        void onLocationGet(ZPEventBar v, String text);
        void onVoiceResultGet(ZPEventBar v, String text);
    }

    // 事件回调
    private ZPEventBarListener listener;

    // 定位展示 & 定位相关View
    private View locationView;
    private ProgressBar locationProgress;
    private ImageView locationIconView;
    private TextView locationTextView;

    // 语音提醒 & 语音相关View
    private View voiceView;
    private TextView voiceStatusView;   // 语音状态
    private ProgressBar voiceProgress;  // 语音解析进度条
    private View voiceWaveView;         // 语音波纹
    private TextView voiceRecordView;   // 语音开关提示
    /**
     * Current voice-recognition phase, read by the record button in onClick and written by
     * startListening, cancel and onEvent; it only ever holds the four values declared below.
     */
    private int status = NOTHING;

    // 状态
    private static final int NOTHING = 0;
    /**
     * The same constants also serve as location display states in setLocation: RECEIVING means
     * loading, PREPARING means weather is shown, and NOTHING means the lookup failed.
     */
    private static final int PREPARING = 1;
    private static final int RECEIVING = 2;
    private static final int PARSERING = 3;

    /**
     * Latest text from an error-free partial result; it is cleared when the recognizer reports
     * ready and is reported when it finishes.
     */
    private String bestResult;

    /**
     * A single animator of the voice status text; each new phase restarts it with a new message,
     * and cancel stops it.
     */
    private TextProgresser textProgresser;

    /**
     * Resting size of the wave view, read from its layout params in the constructor and restored
     * by stopWave after the growing animation has changed them.
     */
    private int width;
    private int height;
    private ValueAnimator animator;

    /**
     * Speech recognizer created in the constructor with this view as its event listener; it is
     * driven with asr.start, asr.stop and asr.cancel and detached in onDestroy.
     */
    private EventManager asr;

    public ZPEventBar(Context context) {
        this(context, null);
    }

    public ZPEventBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZPEventBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's children descendants of this view,
        // so the findViewById calls below can search it.
        LayoutInflater.from(context).inflate(R.layout.event_bar_layout, this, true);

        ImageButton imageSelectBtn = (ImageButton) findViewById(R.id.event_bar_image_btn);
        ImageButton locationBtn = (ImageButton) findViewById(R.id.event_bar_location_btn);
        ImageButton voiceBtn = (ImageButton) findViewById(R.id.event_bar_voice_btn);

        // It defaults to true, so the location button shows unless the layout turns it off.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ZPEventBar, defStyleAttr, 0);
        boolean hasLocation = array.getBoolean(R.styleable.ZPEventBar_zpShowLocation, true);
        if (!hasLocation) {
            locationBtn.setVisibility(GONE);
        }
        array.recycle();

        locationView = findViewById(R.id.event_bar_location_view);
        locationProgress = (ProgressBar) findViewById(R.id.event_bar_location_progress);
        locationIconView = (ImageView) findViewById(R.id.event_bar_location_icon);
        locationTextView = (TextView) findViewById(R.id.event_bar_location_text);

        voiceView = findViewById(R.id.event_bar_voice_view);
        voiceStatusView = (TextView) findViewById(R.id.event_bar_voice_status);
        voiceProgress = (ProgressBar) findViewById(R.id.event_bar_voice_parser_progress);
        voiceWaveView = findViewById(R.id.event_bar_voice_record_wave);
        voiceRecordView = (TextView) findViewById(R.id.event_bar_voice_record_text);
        ImageButton voiceRecordBtn = (ImageButton) findViewById(R.id.event_bar_voice_record_btn);

        // The cast requires the wave view's parent in the layout to be a RelativeLayout; the size
        // read here is the one that stopWave returns to.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) voiceWaveView.getLayoutParams();
        width = params.width;
        height = params.height;

        // 点击事件监听
        imageSelectBtn.setOnClickListener(this);
        locationBtn.setOnClickListener(this);
        voiceBtn.setOnClickListener(this);
        locationView.setOnClickListener(this);
        voiceRecordBtn.setOnClickListener(this);

        // 注册天气监听
        MyApplication.sharedApplication().addOnWeatherReceiveListeners(this);

        // 语音解析
        textProgresser = new TextProgresser();

        // 初始化EventManager对象
        asr = EventManagerFactory.create(context, "asr");
        // 注册自己的输出事件类
        asr.registerListener(this); // EventListener 中 onEvent方法

        // The spinner drawable is looked up by name in the current skin resources, and injectSkin
        // then applies the active skin to this view tree.
        voiceProgress.setIndeterminateDrawable(SkinManager
                .getInstance()
                .getResourceManager()
                .getDrawableByName("voice_remind_progress"));

        SkinManager
                .getInstance()
                .injectSkin(this);
    }

    /**
     * Returns true only when all five permissions are already granted; denied ones are gathered
     * into a list, but nothing is requested here, so the caller can only show a toast when this
     * fails.
     */
    private boolean checkPermission(){
        String[] permissions = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        List<String> toApplyList = new ArrayList<>();

        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), perm)
                    != PackageManager.PERMISSION_GRANTED) {
                toApplyList.add(perm);
            }
        }
        return toApplyList.isEmpty();
    }

    public void setZPEventBarListener(ZPEventBarListener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.event_bar_image_btn:
                if (listener != null) {
                    listener.onImageSelectClick(this);
                }
                break;
            case R.id.event_bar_location_btn:
                // The location button toggles the panel; on opening, cached weather with both a
                // name and a district is shown at once, otherwise a refresh starts and the loading
                // state stays until a weather callback arrives.
                if (locationView.isShown()) {
                    locationView.setVisibility(GONE);
                } else {
                    locationView.setVisibility(VISIBLE);
                    Weather weather = MyApplication.sharedApplication().getWeather();
                    if (weather != null && weather.getName() != null
                            && weather.getDistrict() != null) {
                        setLocation(PREPARING, weather);
                    } else {
                        WeatherTask.refreshWeather(getContext());
                        setLocation(RECEIVING, null);
                    }
                }
                break;
            case R.id.event_bar_location_view:
                // Tapping the location view forces a fresh lookup even when weather is already
                // shown; setLocation(RECEIVING) makes the view unclickable, so further taps are
                // ignored until the result or error comes back.
                WeatherTask.refreshWeather(getContext());
                setLocation(RECEIVING, null);
                break;
            case R.id.event_bar_voice_btn:
                // Closing the voice panel also cancels any running recognition and resets the
                // record controls.
                if (voiceView.isShown()) {
                    voiceView.setVisibility(GONE);
                    cancel();
                } else {
                    // The keyboard is hidden before the panel opens, because the keyboard listener
                    // set in onCreate closes the panel whenever the keyboard opens.
                    SystemServiceTool.hideSoftInput(getContext(), v);
                    voiceView.setVisibility(VISIBLE);
                }
                break;
            case R.id.event_bar_voice_record_btn:
                // The record button's action depends on the phase: from NOTHING it starts a
                // session, during PREPARING or PARSERING it cancels, and during RECEIVING it stops
                // recording and waits for the recognizer to finish parsing.
                switch (status) {
                    case NOTHING:
                        if (checkPermission()) {
                            startListening();
                        } else {
                            Toast.makeText(getContext(), R.string.no_permission, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case PREPARING:
                    case PARSERING:
                        cancel();
                        voiceStatusView.setText(R.string.canceled);
                        break;
                    case RECEIVING:
                        // A manual stop mirrors the asr.end handling in onEvent; the final text
                        // still arrives through asr.finish.
                        status = PARSERING;
                        textProgresser.start(voiceStatusView, getContext().getString(R.string.parsering));
                        voiceRecordView.setText(R.string.pressed_cancel);
                        stopWave();
                        voiceProgress.setVisibility(VISIBLE);
                        // 发送停止事件
                        asr.send("asr.stop", null, null, 0, 0);
                        break;
                }
                break;
        }
    }

    /**
     * Moves to PREPARING and opens a session; the switch to RECEIVING and the wave animation wait
     * for the recognizer's asr.ready event.
     */
    private void startListening() {
        status = PREPARING;
        textProgresser.start(voiceStatusView, getContext().getString(R.string.preparing));
        voiceRecordView.setText(R.string.pressed_cancel);
        // 设置识别参数
        Map<String, Object> params = new LinkedHashMap<>();
        // The sound entries pass raw resource ids for the recognizer's start, end, success, error
        // and cancel cues; the whole map is serialized to a JSON string because asr.send takes its
        // parameters as JSON.
        params.put("sound_start", R.raw.bdspeech_recognition_start);
        params.put("sound_end", R.raw.bdspeech_speech_end);
        params.put("sound_success", R.raw.bdspeech_recognition_success);
        params.put("sound_error", R.raw.bdspeech_recognition_error);
        params.put("sound_cancel", R.raw.bdspeech_recognition_cancel);
        params.put("nlu", "enable");
        params.put("vad", "dnn");
        params.put("vad.endpoint-timeout", 0); // 长语音
        params.put("pid", 1537);
        String json = new JSONObject(params).toString();
        // 发送开始事件
        asr.send("asr.start", json, null, 0, 0);
    }

    /**
     * Returns every voice control to the idle state and cancels the recognizer; hideVoiceView and
     * the voice button call it in any phase, including NOTHING.
     */
    private void cancel() {
        status = NOTHING;
        textProgresser.cancel();
        voiceRecordView.setText(R.string.pressed_start);
        voiceProgress.setVisibility(INVISIBLE);
        stopWave();
        // 发送取消事件
        asr.send("asr.cancel", null, null, 0, 0);
    }

    /**
     * Grows the wave view from its current width up to the screen width over three seconds,
     * repeating until stopWave cancels it.
     */
    private void startWave() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) voiceWaveView.getLayoutParams();
        final int width = params.width;
        animator = ValueAnimator.ofInt(width, getResources().getDisplayMetrics().widthPixels);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                params.width = value;
                params.height = value;
                voiceWaveView.setLayoutParams(params);
                // Alpha is the start width divided by the current size, so the ripple fades as it
                // grows: a 100 px view at 500 px has alpha 0.2, and alpha returns to 1 on each
                // repeat.
                voiceWaveView.setAlpha((float)width / value);
            }
        });
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    private void stopWave() {
        // animator stays null until the first startWave, so before any recording this does
        // nothing; afterwards it restores the size captured in the constructor.
        if (animator != null) {
            animator.cancel();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) voiceWaveView.getLayoutParams();
            params.width = width;
            params.height = height;
            voiceWaveView.setLayoutParams(params);
            voiceWaveView.setAlpha(1F);
        }
    }

    /**
     * Renders the location panel for one of three states; the PREPARING branch needs a non-null
     * weather and is the only branch that notifies the listener.
     */
    private void setLocation(int state, Weather weather) {
        switch (state) {
            case RECEIVING:
                locationProgress.setVisibility(VISIBLE);
                locationIconView.setVisibility(GONE);
                locationTextView.setTextColor(getContext().getResources().getColor(R.color.event_bar_pop_gray_text));
                locationTextView.setText(R.string.get_location);
                locationView.setClickable(false);
                break;
            case PREPARING:
                locationProgress.setVisibility(GONE);
                locationIconView.setVisibility(VISIBLE);
                // The weather text colour comes from the skin by name, while the loading and error
                // states use a fixed resource colour.
                locationTextView.setTextColor(SkinManager.getInstance().getResourceManager().getColor("event_bar_pop_text"));
                weather.generate();
                // generate() runs before district, name and type are joined with single spaces;
                // the same text is both shown and passed to onLocationGet.
                String text = weather.getDistrict() + " " + weather.getName() + " " + weather.getType();
                locationTextView.setText(text);
                if (listener != null) {
                    listener.onLocationGet(this, text);
                }
                locationView.setClickable(true);
                break;
            case NOTHING:
                locationProgress.setVisibility(GONE);
                locationIconView.setVisibility(GONE);
                locationTextView.setTextColor(getContext().getResources().getColor(R.color.event_bar_pop_gray_text));
                locationTextView.setText(R.string.get_error);
                // After an error the view stays clickable, so a tap retries through the
                // event_bar_location_view case of onClick.
                locationView.setClickable(true);
                break;
        }
    }

    public boolean isLocationViewShow() {
        return locationView.isShown();
    }

    /**
     * Opens the location panel; null or empty text falls back to cached or refreshed weather, as
     * the location button does, while other text is shown as is, without touching the spinner or
     * icon and without calling the listener.
     */
    public void showLocationView(String text) {
        locationView.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(text)) {
            Weather weather = MyApplication.sharedApplication().getWeather();
            if (weather != null && weather.getName() != null
                    && weather.getDistrict() != null) {
                setLocation(PREPARING, weather);
            } else {
                WeatherTask.refreshWeather(getContext());
                setLocation(RECEIVING, null);
            }
        } else {
            locationTextView.setText(text);
        }
    }

    public boolean isVoiceViewShown() {
        return voiceView.isShown();
    }

    /**
     * Closes the voice panel and cancels recognition; this is the action the keyboard listener
     * runs when the keyboard opens.
     */
    public void hideVoiceView() {
        if (voiceView != null) {
            voiceView.setVisibility(GONE);
            cancel();
        }
    }

    /**
     * The host activity must call this to hook keyboard visibility; only the keyboard opening is
     * acted on.
     */
    public void onCreate(Activity activity) {
        KeyboardVisibilityEvent.setEventListener(activity, new KeyboardVisibilityEvent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    hideVoiceView();
                }
            }
        });
    }

    /**
     * Undoes the registrations made in the constructor and onCreate: it removes the keyboard and
     * weather listeners, cancels and detaches the recognizer, then stops the wave and text
     * animations.
     */
    public void onDestroy(Activity activity) {
        KeyboardVisibilityEvent.removeEventListener(activity);
        MyApplication.sharedApplication().removeOnWeatherReceiveListeners(this);
        asr.send("asr.cancel", null, null, 0, 0);
        asr.unregisterListener(this);
        stopWave();
        textProgresser.cancel();
    }

    /**
     * Weather results arrive here whether or not the location panel is open, and each success also
     * triggers onLocationGet.
     */
    @Override
    public void onWeatherReceive(Weather weather) {
        setLocation(PREPARING, weather);
    }

    @Override
    public void onWeatherReceiveError(String error) {
        setLocation(NOTHING, null);
    }

    /**
     * Recognizer callback; only ready, end, partial and finish change state, and every other event
     * name is accepted and ignored.
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        if (name.equals("asr.loaded")) {
        } else if (name.equals("asr.unloaded")) {
        } else if (name.equals("asr.ready")) {
            // A new session begins: the previous result is discarded, recording starts, and the
            // record button now means stop.
            bestResult = null;
            status = RECEIVING;
            textProgresser.start(voiceStatusView, getContext().getString(R.string.receiving));
            voiceRecordView.setText(R.string.pressed_stop);
            startWave();
        } else if (name.equals("asr.begin")) {
            // 检测到用户说话
        } else if (name.equals("asr.end")) {
            // 说话结束，开始解析
            status = PARSERING;
            textProgresser.start(voiceStatusView, getContext().getString(R.string.parsering));
            voiceRecordView.setText(R.string.pressed_cancel);
            stopWave();
            voiceProgress.setVisibility(VISIBLE);
        } else if (name.equals("asr.partial")) {
            // Partial results carry a JSON object; only those with error 0 replace bestResult, so
            // the last clean partial is what asr.finish reports.
            try {
                JSONObject r = new JSONObject(params);
                int errNu = r.getInt("error");
                if(errNu==0){
                    bestResult = r.getString("best_result");
                }
            } catch (JSONException e) {
                // A JSON parse failure is only logged, leaving bestResult unchanged.
                e.printStackTrace();
            }
        } else if (name.equals("asr.finish")) {
            // The session is cancelled on every finish, before the payload is parsed; both
            // branches then return the controls to idle, and only error 0 shows and reports
            // bestResult, which is null if no clean partial arrived.
            asr.send("asr.cancel",null,null,0,0);
            try {
                JSONObject r = new JSONObject(params);
                int errNu = r.getInt("error");
                if(errNu==0){
                    textProgresser.cancel();
                    status = NOTHING;
                    voiceStatusView.setText(bestResult);
                    if (listener != null) {
                        listener.onVoiceResultGet(this, bestResult);
                    }
                    voiceRecordView.setText(R.string.pressed_start);
                    stopWave();
                    voiceProgress.setVisibility(INVISIBLE);
                }else{
                    textProgresser.cancel();
                    status = NOTHING;
                    voiceStatusView.setText(R.string.recognition_error);
                    voiceRecordView.setText(R.string.pressed_start);
                    stopWave();
                    voiceProgress.setVisibility(INVISIBLE);
                }
            } catch (JSONException e) {
                // If the finish payload cannot be parsed, the failure is only logged and status
                // and the views stay as they were.
                e.printStackTrace();
            }
        } else if (name.equals("asr.long-speech.finish")) {
        } else if (name.equals("asr.exit")) {
        } else if (name.equals("asr.volume")) {
        } else if (name.equals("asr.audio")) {
        }
    }
}
