/*
 * Shows a popup list built from caller-supplied strings, hands the tapped string and its position
 * to an optional listener, then closes. The constructor keeps the array so that onItemClick can
 * return titles[position]. Each string becomes one row, and an empty array gives an empty list.
 */
package com.dalvetia.calendar.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dalvetia.calendar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZPTextPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    /**
     * Row i shows titles[i], so the list position indexes this array directly.
     */
    private String[] titles;
    private OnTextSelectedListener listener;

    public ZPTextPopupWindow(Context context, String[] titles) {
        super(context);

        this.titles = titles;

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());

        View view = View.inflate(context, R.layout.popup_text_layout, null);
        ListView optionsList = (ListView) view.findViewById(R.id.popup_text_list);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", titles[i]);
            items.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.item_pop_text, new String[]{"title"}, new int[]{R.id.item_pop_text_title});
        optionsList.setAdapter(adapter);
        optionsList.setOnItemClickListener(this);
        setContentView(view);
    }

    public void setOnTextSelectedListener(OnTextSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is zero-based, and the popup is dismissed after every tap, with or without
        // a listener.
        if (listener != null) listener.onSelected(this, position, titles[position]);
        dismiss();
    }

    public interface OnTextSelectedListener {
        public void onSelected(ZPTextPopupWindow window, int position, String title);
    }

}
