/*
 * Shows a centered, cancelable progress dialog with a spinning image and an optional message.
 * Dialogs are built only through the static show methods, which inflate the progress_hud layout,
 * hide the message view when no text is given, and show the dialog at once. setMessage can later
 * reveal and fill that view. The spinner's frame animation is started from onWindowFocusChanged.
 */
package zwp.library.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import zwp.library.R;

public class ProgressHUD extends Dialog {

    private ProgressHUD(Context context) {
        super(context);
    }
    private ProgressHUD(Context context, int theme) {
        super(context, theme);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // The spinner view's background must be an AnimationDrawable for the cast below, and start
        // runs on each focus change, whether focus is gained or lost.
        ImageView imageView = (ImageView) findViewById(R.id.progress_hud_spinner);
        super.onWindowFocusChanged(hasFocus);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    public void setMessage(CharSequence message) {
        // Null or empty text is ignored and the current message stays; otherwise the view is made
        // visible again, since show may have hidden it.
        if (message != null && message.length() > 0) {
            findViewById(R.id.progress_hud_message).setVisibility(View.VISIBLE);
            TextView txt = (TextView) findViewById(R.id.progress_hud_message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    public void setMessageId(int messageId) {
        setMessage(getContext().getResources().getString(messageId));
    }

    public static ProgressHUD show(Context context, CharSequence message, OnCancelListener cancelLisener) {

        ProgressHUD hud = new ProgressHUD(context, R.style.ProgressHUD);
        hud.setTitle("");
        hud.setContentView(R.layout.progress_hud);
        if (message == null || message.length() == 0) {
            hud.findViewById(R.id.progress_hud_message).setVisibility(View.GONE);
        } else {
            TextView txt = (TextView) hud.findViewById(R.id.progress_hud_message);
            txt.setText(message);
        }
        hud.setCancelable(true);   //可取消
        hud.setOnCancelListener(cancelLisener);
        // Centers the window and sets a light dim of 0.2 on whatever lies behind it.
        hud.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = hud.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        hud.getWindow().setAttributes(lp);
        hud.show();

        return hud;
    }
    public static ProgressHUD show(Context context, int messageId, OnCancelListener cancelListener) {
        return show(context, context.getResources().getString(messageId), cancelListener);
    }

}
