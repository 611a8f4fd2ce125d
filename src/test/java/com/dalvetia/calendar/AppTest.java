package com.dalvetia.calendar;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalvetia.stub.server.StubServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server runs on the port the build reserved (stub.port), where
 * the properties calendar.host and calendar.files point the app (see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        if (System.getProperty("stub.started") == null) {
            try {
                StubServer.start(Integer.getInteger("stub.port"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            System.setProperty("stub.started", "true");
        }
    }

    /** Answers still on their way belong to this test: they land before the app is torn down. */
    @After
    public void settle() throws InterruptedException {
        drain();
    }

    /** Lets the answers of requests already sent land. */
    protected static void drain() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds: the app's requests answer on other threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The alarm set for this broadcast action, or null. */
    protected static ScheduledAlarm alarmFor(String action) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Pulls a pull-to-refresh view down past its header and lets go. */
    protected static void pull(View pullToRefresh) {
        long t = SystemClock.uptimeMillis();
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
            pullToRefresh.onTouchEvent(MotionEvent.obtain(t, t, touch[0], 10, touch[1], 0));
        }
    }
}
