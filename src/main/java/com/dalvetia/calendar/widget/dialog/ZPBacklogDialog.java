/*
 * Lets the user edit a piece of text in a dialog. The text comes from the constructor, the cursor
 * is placed at its end and the soft keyboard is requested. The IME done or send action, an Enter
 * key press or the done button each cancel the dialog. Callers read the edited value through
 * getText.
 */
package com.dalvetia.calendar.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.zhy.changeskin.SkinManager;

public class ZPBacklogDialog extends Dialog implements TextView.OnEditorActionListener, View.OnClickListener {
    private CharSequence text;
    private EditText editText;

    /**
     * The text must not be null, because onCreate calls text.length().
     */
    public ZPBacklogDialog(Context context, CharSequence text) {
        super(context, R.style.ZPTheme_Dialog_CloseOnTouchOutside_NoAnimation);

        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_backlog_layout);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        editText = (EditText) findViewById(R.id.dialog_backlog_edit);
        editText.setText(text);
        // Moves the cursor to the end. For example, "Buy milk" has length 8, so the cursor lands
        // after the final k.
        editText.setSelection(text.length());
        editText.setOnEditorActionListener(this);
        // Asks for the keyboard to appear on show and resizes the window to make room for it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ImageButton doneButton = (ImageButton)findViewById(R.id.dialog_backlog_done_btn);
        doneButton.setOnClickListener(this);

        SkinManager.getInstance().injectSkin(findViewById(android.R.id.content));
    }

    /**
     * Works only after onCreate; before that editText is null and this throws. It returns the
     * EditText's live Editable.
     */
    public CharSequence getText(){
        return editText.getText();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Key events are matched only on ACTION_DOWN so one Enter press is not handled twice. The
        // event is null for plain IME actions, hence the check. Returning true consumes the
        // action.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_SEND ||
                (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
            this.cancel();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the done button has this listener, so any click here closes the dialog.
        this.cancel();
    }
}
