/*
 * Serves as the shared base for the app's dialogs. Fluent setters store the title, message,
 * checkbox label, button texts and listeners in fields, and subclasses read those fields when they
 * build their views in onCreate. Because onCreate runs only once, setters called after the first
 * show do not update the views. Clicks on the confirm or cancel button ids go to the stored
 * listener with BUTTON_POSITIVE or BUTTON_NEGATIVE, and list item clicks go to the
 * OnItemEventListener; both paths then cancel the dialog. The dialog is its own show listener, so
 * an effect set with setAnimation plays on the view given to setAnimationView.
 */
package com.dalvetia.calendar.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.animation.BaseEffects;

public abstract class ZPAbstractDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnShowListener {
    /**
     * Holds the checkbox state. ZPAlertDialog writes the user's toggles back here, so isChecked()
     * reports the final choice inside a button listener.
     */
    private boolean isChecked = false;
    protected CharSequence titleText, messageText, checkboxText, confirmBtnText, cancelBtnText;
    private DialogInterface.OnClickListener confirmListener, cancelListener;
    private OnItemEventListener itemEventListener;
    protected Resources resources;
    private BaseEffects effects;
    private View animationView;

    public ZPAbstractDialog(Context context) {
        this(context, R.style.ZPTheme_Dialog);
    }

    public ZPAbstractDialog(Context context, int theme) {
        super(context, theme);
        resources = context.getResources();
        // Registers the dialog as its own show listener. Calling setOnShowListener later replaces
        // this registration and the entry animation stops running.
        setOnShowListener(this);
    }

    /**
     * Looks the resource up immediately, so an unknown id throws Resources.NotFoundException here
     * rather than at show time.
     */
    public ZPAbstractDialog setTitle2(int id) {
        return setTitle2(resources.getString(id));
    }

    public ZPAbstractDialog setTitle2(CharSequence title) {
        this.titleText = title;

        return this;
    }

    public ZPAbstractDialog setMessage(int id) {
        return setMessage(resources.getString(id));
    }

    public ZPAbstractDialog setMessage(CharSequence text) {
        this.messageText = text;

        return this;
    }

    public ZPAbstractDialog setCheckBoxText(int id) {
        return setCheckBoxText(resources.getString(id));
    }

    public ZPAbstractDialog setCheckBoxText(CharSequence text) {
        this.checkboxText = text;

        return this;
    }

    public ZPAbstractDialog setChecked(boolean isChecked) {
        this.isChecked = isChecked;

        return this;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public ZPAbstractDialog setPositiveButton(int id, final DialogInterface.OnClickListener listener) {
        return setPositiveButton(resources.getString(id), listener);
    }

    public ZPAbstractDialog setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        this.confirmBtnText = text;
        confirmListener = listener;

        return this;
    }

    public ZPAbstractDialog setNegativeButton(int id, final DialogInterface.OnClickListener listener) {
        return setNegativeButton(resources.getString(id), listener);
    }

    public ZPAbstractDialog setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        this.cancelBtnText = text;
        cancelListener = listener;

        return this;
    }

    public ZPAbstractDialog setOnItemEventListener(OnItemEventListener listener) {
        itemEventListener = listener;

        return this;
    }

    public ZPAbstractDialog setAnimation(BaseEffects bg) {
        effects = bg;
        return this;
    }

    public ZPAbstractDialog setAnimationView(View view) {
        animationView = view;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Branches on the clicked view's id. A view with any other id still falls through to
        // cancel below.
        switch(v.getId()) {
        case R.id.dialog_confirm_button:
            if(confirmListener != null) {
                confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            break;

        case R.id.dialog_cancel_button:
            if(cancelListener != null) {
                cancelListener.onClick(this, BUTTON_NEGATIVE);
            }
            break;
        }
        // Runs after the listener and for every clicked view, so a listener does not need to close
        // the dialog itself; cancel also fires any OnCancelListener.
        this.cancel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(itemEventListener != null) {
            itemEventListener.onItemClick(this, position);
        }
        // Cancels even when no item listener is set, so any tap on a list row closes the dialog.
        this.cancel();
    }

    /**
     * Receives the zero-based position of the tapped row within the list's adapter.
     */
    public interface OnItemEventListener {
        public void onItemClick(ZPAbstractDialog dialog, int position);
    }

    @Override
    public void onShow(DialogInterface dialog) {
       // Needs both values to be set. Because onShow runs after onCreate, a subclass can supply
       // the animation view during onCreate and it is still used.
       if (animationView != null && effects != null) {
            effects.start(animationView);
        }
    }
}
