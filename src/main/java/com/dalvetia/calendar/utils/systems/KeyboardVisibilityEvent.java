/*
 * Reports the soft keyboard opening and closing for an Activity by watching layout passes on its
 * content view and comparing the visible window frame with the root view's height.
 * setEventListener keeps one layout listener per Activity in a static map and replaces any earlier
 * one. removeEventListener takes the listener out of the map and off the view tree.
 */
package com.dalvetia.calendar.utils.systems;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * 软键盘显示/隐藏事件：根据界面可见高度的变化判断，每个 Activity 一个监听
 */
public class KeyboardVisibilityEvent {

    public interface KeyboardVisibilityEventListener {
        void onVisibilityChanged(boolean isOpen);
    }

    /**
     * Holds each registered Activity and its listener until removeEventListener is called for it.
     */
    private static final Map<Activity, ViewTreeObserver.OnGlobalLayoutListener> LISTENERS = new HashMap<>();

    public static void setEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
        // Removing first keeps a single listener per Activity, so a second call replaces the
        // callback rather than adding another.
        removeEventListener(activity);
        final View root = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts closed, so a keyboard already open at the first layout pass is reported once
            // as opened.
            private boolean wasOpen = false;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // Example: root height 2000 px and a visible frame 1600 px tall leave 400 px
                // hidden, more than 300, so the keyboard counts as open.
                int screenHeight = root.getRootView().getHeight();
                // The keyboard is taken as open when it covers more than 15% of the screen.
                boolean isOpen = screenHeight - r.height() > screenHeight * 0.15;
                // Only a change of state reaches the listener; repeated layout passes with the
                // same state are dropped.
                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The exact listener object is kept so removeEventListener can detach it later.
        LISTENERS.put(activity, layoutListener);
    }

    public static void removeEventListener(Activity activity) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = LISTENERS.remove(activity);
        if (layoutListener != null) {
            activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
