/*
 * Shows a full-width dialog with a title, a size label, a progress bar and confirm and cancel
 * buttons, filled in onCreate from text held by the ZPAbstractDialog base, which also receives
 * both button clicks. Once the dialog is shown, setProgress updates the label and the bar. The
 * views it writes to are only looked up in onCreate, so calling it earlier finds them null.
 */
package com.dalvetia.calendar.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.zhy.changeskin.SkinManager;

import java.text.DecimalFormat;

public class ZPProgressDialog extends ZPAbstractDialog {

    private TextView percentView;
    private ProgressBar progressBar;

    public ZPProgressDialog(Context context) {
        super(context);
    }

    public ZPProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_layout);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        titleView.setText(titleText);
        percentView = (TextView) findViewById(R.id.dialog_percent);
        progressBar = (ProgressBar) findViewById(R.id.dialog_progress);
        Button confirmButton = (Button) findViewById(R.id.dialog_confirm_button);
        Button cancelButton = (Button) findViewById(R.id.dialog_cancel_button);
        confirmButton.setText(confirmBtnText);
        confirmButton.setOnClickListener(this);
        cancelButton.setText(cancelBtnText);
        cancelButton.setOnClickListener(this);

        SkinManager.getInstance().injectSkin(findViewById(android.R.id.content));
    }

    /**
     * Both values are divided by 1024 twice and printed with at most two decimals, so progress
     * 1572864 and total 10485760 give "1.5M/10M". The bar gets the truncated percentage, here 15,
     * and is only touched when that integer changes.
     */
    public void setProgress(double progress, double total) {
        DecimalFormat fnum = new DecimalFormat("#.##");
        String totalStr = fnum.format(progress / 1024d / 1024d) + "M" + "/" + fnum.format(total / 1024d / 1024d) + "M";
        percentView.setText(totalStr);
        int p = (int) (progress * 100 / total);
        if (p != progressBar.getProgress()) progressBar.setProgress(p);
    }
}
