/*
 * Builds a message dialog with up to two buttons from the texts stored by ZPAbstractDialog. In
 * onCreate it inflates the alert layout, colours the title for WARN level, and shows the checkbox
 * only when a label exists, mirroring its toggles back into the base's checked flag. It shows one
 * button or two depending on which button texts are non-empty, and registers the main panel as the
 * target of the base's show animation.
 */
package com.dalvetia.calendar.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.zhy.changeskin.SkinManager;

public class ZPAlertDialog extends ZPAbstractDialog implements CompoundButton.OnCheckedChangeListener {
    /**
     * Only WARN changes the appearance, by recolouring the title; NORMAL leaves the layout's
     * colour as it is.
     */
    public static final int NORMAL=0;
    public static final int WARN=1;

    /**
     * Read only in onCreate, so setLevel has to be called before the first show.
     */
    private int level=NORMAL;

    public ZPAlertDialog(Context context) {
        super(context);
    }

    public ZPAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_alert_layout);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Set here rather than by the caller because dialog_main exists only after setContentView.
        // onShow runs afterwards and still finds it.
        setAnimationView(findViewById(R.id.dialog_main));

        TextView title = (TextView) findViewById(R.id.dialog_title);
        if (level == WARN) {
            title.setTextColor(resources.getColor(R.color.dialog_title_text_warn));
        }
        title.setText(titleText);

        TextView message = (TextView) findViewById(R.id.dialog_message);
        message.setText(messageText);

        CheckBox checkbox=(CheckBox)findViewById(R.id.dialog_checkbox);
        // With a null label the checkbox keeps its layout visibility. The initial state is applied
        // before the listener is attached, so it does not echo back through onCheckedChanged.
        if (checkboxText != null) {
            checkbox.setVisibility(View.VISIBLE);
            checkbox.setChecked(isChecked());
            checkbox.setOnCheckedChangeListener(this);
            checkbox.setText(checkboxText);
        }

        Button confirmBtn = (Button)findViewById(R.id.dialog_confirm_button);
        Button cancelBtn = (Button)findViewById(R.id.dialog_cancel_button);
        View buttonLine = findViewById(R.id.dialog_button_line);
        // Shows two buttons only when both texts are non-empty. Otherwise the single non-empty
        // button gets the single-button background and the other button and the divider are
        // hidden; for example, "OK" and "" show only confirm. If both are empty, neither branch
        // runs and the buttons get no click listener.
        if (confirmBtnText == null ||confirmBtnText.length() == 0 ||
                cancelBtnText == null || cancelBtnText.length() == 0){
            if(confirmBtnText != null && confirmBtnText.length() != 0) {
                confirmBtn.setText(confirmBtnText);
                confirmBtn.setOnClickListener(this);
                confirmBtn.setBackgroundResource(R.drawable.dialog_button_single);
                cancelBtn.setVisibility(View.GONE);
                buttonLine.setVisibility(View.GONE);
            } else if(cancelBtnText != null && cancelBtnText.length() != 0) {
                cancelBtn.setText(cancelBtnText);
                cancelBtn.setOnClickListener(this);
                cancelBtn.setBackgroundResource(R.drawable.dialog_button_single);
                confirmBtn.setVisibility(View.GONE);
                buttonLine.setVisibility(View.GONE);
            }
        } else {
            confirmBtn.setText(confirmBtnText);
            confirmBtn.setOnClickListener(this);
            cancelBtn.setText(cancelBtnText);
            cancelBtn.setOnClickListener(this);
        }

        SkinManager.getInstance().injectSkin(findViewById(android.R.id.content));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the base flag in step with the checkbox.
        setChecked(isChecked);
    }

    /**
     * Takes NORMAL or WARN; the value only matters before onCreate.
     */
    public ZPAlertDialog setLevel(int level) {
        this.level = level;
        return this;
    }
}
