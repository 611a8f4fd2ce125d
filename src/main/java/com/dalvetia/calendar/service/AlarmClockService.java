/*
 * Plays the sound and vibration for one alert and shows its on-screen view; AlarmClockReceiver
 * starts it with an action and an event. Reminders, special days and festivals get the default
 * notification sound once and a single 500 ms vibration. Alarms loop the chosen ringtone on the
 * alarm stream and vibrate repeatedly. Ringing starts only while no call is active and stops when
 * a call starts, after five minutes, or on destroy. The timeout and onDestroy also release the CPU
 * wake lock taken by the receiver.
 */
package com.dalvetia.calendar.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dalvetia.calendar.activity.DeskClockActivity;
import com.dalvetia.calendar.bean.event.Alarm;
import com.dalvetia.calendar.bean.event.ZPRingtone;
import com.dalvetia.calendar.utils.WakeLockUtil;
import com.dalvetia.calendar.widget.ZPDeskClockView;

import java.io.IOException;

/**
 * 播放闹钟响声或震动的Service(由AlarmClockReceiver启动).
 *
 */
public class AlarmClockService extends Service {
    /**
     * 1000 ms × 60 × 5 = 300000 ms, the wait before the handler silences the alert.
     */
    private static final long TIMEOUT = 1000 * 60 * 5;

    private Vibrator vibrator;
    private TelephonyManager tm;
    private MediaPlayer player;
    private long VibrateOnce = 500;
    /**
     * Pattern for vibrate(long[], 0): wait 500 ms, vibrate 500 ms, then repeat from index 0 until
     * cancel() is called.
     */
    private long[] VibrateRepeat = {500, 500};
    /**
     * Captured when each start command arrives, so the listener ignores a call state that was
     * already present then.
     */
    private int initialCallState;

    @Override
    public void onCreate() {
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        tm = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // Registered once per service instance; both onDestroy and the timeout handler stop
        // listening.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY can bring the service back with a null intent; with no event to show, it
        // stops at once.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        Parcelable parcelable = intent.getParcelableExtra("event");

        // From Android 6.0 the overlay view needs the draw-over-other-apps permission; without it,
        // the alert is shown in DeskClockActivity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent i = new Intent(this, DeskClockActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("action", action);
            i.putExtra("event", parcelable);
            startActivity(i);
        } else {
            ZPDeskClockView zpDeskClockView = new ZPDeskClockView(this, action, parcelable);
            zpDeskClockView.show();
        }

        // During a call the view is still shown, but no sound or vibration starts and no timeout
        // is scheduled.
        initialCallState = tm.getCallState();
        if (initialCallState == TelephonyManager.CALL_STATE_IDLE) {
            play(action, parcelable);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stop();
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        WakeLockUtil.releaseCpuLock();
        super.onDestroy();
    }

    public void play(String action, Parcelable parcelable) {
        // Releasing any earlier player and clearing a pending timeout first lets a new alert
        // replace the old one and restart the five-minute countdown.
        stop();

        if (action.equals("com.dalvetia.calendar.action.REMIND_ALERT") ||
                action.equals("com.dalvetia.calendar.action.SPECIAL_DAY_ALERT") ||
                action.equals("com.dalvetia.calendar.action.FESTIVAL_ALERT")) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
            if (uri != null) {
                player = new MediaPlayer();
                try {
                    player.setDataSource(this, uri);
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(VibrateOnce);
            }
        } else if (action.equals("com.dalvetia.calendar.action.ALARM_ALERT")) {
            ZPRingtone zpRingtone = ((Alarm) parcelable).getZpRingtone();
            RingtoneManager ringtoneManager = new RingtoneManager(this);
            ringtoneManager.setType(zpRingtone.type);
            // getRingtoneUri reads positions from the manager's cursor, so the cursor for the
            // chosen type must be loaded first.
            ringtoneManager.getCursor();
            Uri uri = ringtoneManager.getRingtoneUri(zpRingtone.position);
            if (uri != null) {
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_ALARM);
                player.setLooping(true);
                try {
                    player.setDataSource(this, uri);
                    player.prepare();
                    player.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(VibrateRepeat, 0);
            }
        }

        // Posted even when no URI was found, so vibration on its own is still cut off after
        // TIMEOUT.
        handler.sendEmptyMessageDelayed(0, TIMEOUT);
    }

    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        // Removes the pending timeout so it cannot fire after the alert has already been stopped.
        handler.removeMessages(0);
    }

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                default:
                    // Only a non-idle state that differs from the one seen at start silences the
                    // alert, such as ringing or going off-hook. Returning to idle does not restart
                    // it.
                    if (state != initialCallState) {
                        stop();
                    }
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Silences the alert, detaches the call listener and releases the wake lock; the
            // service itself is not stopped here.
            AlarmClockService.this.stop();
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            WakeLockUtil.releaseCpuLock();
        }
    };
}
