/*
 * Base for a popup sheet that slides up from the bottom of the screen. The constructor keeps the
 * context and its resources. show() calls onCreate() to set up the window, hides the soft keyboard
 * for the parent view, and then shows the sheet at the bottom. Subclasses override onCreate() to
 * inflate their content, and it runs again on every show. The BUTTON_ constants tell an
 * OnClickListener which button closed the sheet.
 */
package com.dalvetia.calendar.widget.sheet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.utils.systems.SystemServiceTool;

public class ZPAbstractActionSheet extends PopupWindow {

    private Context context;

    public final static int BUTTON_DONE = -1;
    public final static int BUTTON_NEGATIVE = -2;
    public final static int BUTTON_CLOSE = -3;
    protected Resources resources;

    public interface OnClickListener<S extends ZPAbstractActionSheet>{
        void onClick ( S sheet, int button );
    }

    public ZPAbstractActionSheet(Context context) {
        this.context = context;
        resources = context.getResources();
    }

    /**
     * Runs on every show(). An override must call super so the window still gets full width,
     * focus, outside-touch dismissal and its animation.
     */
    protected void onCreate () {
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The no-argument ColorDrawable has color 0, which gives the window a transparent
        // background.
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.ZPAnimation_ActionSheet);
    }

    /**
     * Inflates with a null root, so the layout's top-level layout params are not applied against a
     * parent.
     */
    public void setContentView ( int layoutResID ) {
        super.setContentView(View.inflate(getContext(), layoutResID, null));
    }

    public Context getContext() {
        return context;
    }

    public void show(View parent) {
        // onCreate() must run before showAtLocation() so the content view exists when the window
        // appears.
        onCreate();
        SystemServiceTool.hideSoftInput ( context, parent );
        // 显示窗口
        showAtLocation(parent, Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
    }
}
