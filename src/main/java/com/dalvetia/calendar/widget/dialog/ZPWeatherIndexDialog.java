/*
 * Shows a full-width dialog with a name and a detail text, both passed to the constructor and set
 * on their views in onCreate. It extends the platform Dialog directly, so it has no base-class
 * buttons or skin injection.
 */
package com.dalvetia.calendar.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetia.calendar.R;

public class ZPWeatherIndexDialog extends Dialog {

    private CharSequence name, detail;

    /**
     * The theme is always the fixed R.style resource, and callers cannot choose another.
     */
    public ZPWeatherIndexDialog(Context context, CharSequence name, CharSequence detail) {
        super(context, R.style.ZPTheme_Dialog_CloseOnTouchOutside_NoAnimation);
        this.name = name;
        this.detail = detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_weather_index_layout);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        TextView nameView = (TextView) findViewById(R.id.dialog_weather_index_name);
        TextView detailView = (TextView) findViewById(R.id.dialog_weather_index_detail);
        nameView.setText(name);
        detailView.setText(detail);
    }

}
