/*
 * Shows a full-width dialog with a title, an editable field and confirm and cancel buttons, whose
 * labels and click handling come from the ZPAbstractDialog base. setText and setHintText only
 * store values, which onCreate copies into the field, so they must be called before the dialog is
 * first shown. getText reads the live field, so it needs onCreate to have run.
 */
package com.dalvetia.calendar.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.zhy.changeskin.SkinManager;

public class ZPTextDialog extends ZPAbstractDialog {

    private EditText editText;
    private CharSequence text, hintText;

    public ZPTextDialog(Context context) {
        super(context);
    }

    public ZPTextDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_layout);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(titleText);
        editText = (EditText) findViewById(R.id.dialog_edittext);
        editText.setText(text);
        editText.setHint(hintText);
        // Moves the cursor after any preset text. With null text the field starts empty and no
        // selection is set.
        if (text != null) {
            editText.setSelection(text.length());
        }
        Button confirmButton = (Button) findViewById(R.id.dialog_confirm_button);
        Button cancelButton = (Button) findViewById(R.id.dialog_cancel_button);
        confirmButton.setText(confirmBtnText);
        confirmButton.setOnClickListener(this);
        cancelButton.setText(cancelBtnText);
        cancelButton.setOnClickListener(this);

        // Opens the keyboard when the dialog appears and resizes the window around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        SkinManager.getInstance().injectSkin(findViewById(android.R.id.content));
    }

    /**
     * Looks up the string resource and passes it to the CharSequence overload. Both overloads
     * return this so calls can be chained.
     */
    public ZPTextDialog setText(int id) {
        return setText(resources.getString(id));
    }

    public ZPTextDialog setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public ZPTextDialog setHintText(int id) {
        return setHintText(resources.getString(id));
    }

    public ZPTextDialog setHintText(CharSequence hintText) {
        this.hintText = hintText;
        return this;
    }

}
