/*
 * Cycles a text view through the given text followed by one, two and three dots, one step every
 * 500 ms. A Timer thread sends a message on each tick, and the Handler, bound to the looper of the
 * thread that created this object, sets the text on that thread. start cancels any earlier timer
 * first, so only one timer runs at a time.
 */
package com.dalvetia.calendar.utils.packager;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class TextProgresser {

    private int length = 0;
    private int index = 0;
    private Timer timer;
    private TextView textView;
    private CharSequence[] texts;
    private TimerTask timerTask;

    public void start(TextView textView, CharSequence text) {
        cancel();
        timerTask = new TextTask();
        timer = new Timer();
        index = 0;
        this.textView = textView;
        // The trailing spaces give all three strings the same character count.
        texts = new String[]{text + ".  ", text + ".. ", text + "..."};
        length = texts.length;
        timer.schedule(timerTask, 0, 500);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class TextTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (length > 0 && textView != null) {
                // index keeps growing, and the modulo picks 0, 1, 2, 0, and so on.
                textView.setText(texts[index % length]);
                index++;
            }
        }
    };
}
