/*
 * Applies activity transitions: Pop uses the pop enter and exit animations, and immobility passes
 * 0 to turn the transition off.
 */
package com.dalvetia.calendar.utils.helpers;

import android.app.Activity;

import com.dalvetia.calendar.R;

public class AnimationHelper {

    public static void Pop(Activity activity) {
        activity.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }
    
    public static void immobility(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }
    
}
