/*
 * Shows a titled list of rows from a caller-supplied ListAdapter. A tap on a row goes through the
 * base onItemClick, which passes the position to the OnItemEventListener and then cancels the
 * dialog.
 */
package com.dalvetia.calendar.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.zhy.changeskin.SkinManager;

public class ZPListDialog extends ZPAbstractDialog {
    /**
     * Must be set before the first show, because onCreate passes it to the ListView only once.
     */
    private ListAdapter adapter;

    public ZPListDialog(Context context) {
        this(context, R.style.ZPTheme_Dialog_CloseOnTouchOutside);
    }

    public ZPListDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_list_layout);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        TextView title = (TextView) findViewById(R.id.dialog_title);
        title.setText(titleText);

        ListView listView = (ListView)findViewById(R.id.dialog_list);
        listView.setAdapter(adapter);
        // Routes row taps to ZPAbstractDialog.onItemClick, so the list dialog needs no click
        // handling of its own.
        listView.setOnItemClickListener(this);

        SkinManager.getInstance().injectSkin(findViewById(android.R.id.content));
    }

    /**
     * Returns this for chaining. Replacing the adapter after the dialog has been created does not
     * affect the ListView.
     */
    public ZPListDialog setAdapter(ListAdapter adapter) {
        this.adapter = adapter;

        return this;
    }
}
