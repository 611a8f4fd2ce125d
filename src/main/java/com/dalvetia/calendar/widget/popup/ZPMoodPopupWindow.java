/*
 * Shows a grid of five mood icons with titles in a popup, reports the tapped one to an optional
 * listener, then closes. The constructor turns two parallel arrays into SimpleAdapter rows, and
 * onItemClick reads the same arrays at the tapped position. The two arrays must therefore keep the
 * same length and order.
 */
package com.dalvetia.calendar.widget.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.dalvetia.calendar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZPMoodPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    /**
     * Parallel arrays: entry i of IMGS pairs with entry i of TITLES, both in the grid and in the
     * callback.
     */
    private static final int[] IMGS = {R.mipmap.icon_mood_normal, R.mipmap.icon_mood_happy, R.mipmap.icon_mood_angry, R.mipmap.icon_mood_sadness, R.mipmap.icon_mood_fear};
    private static final int[] TITLES = {R.string.mood_normal, R.string.mood_happy, R.string.mood_angry, R.string.mood_sadness, R.string.mood_fear};

    private OnMoodSelectedListener listener;

    public ZPMoodPopupWindow(Context context) {
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // An empty ColorDrawable background is set together with outside-touchable so that touches
        // outside the popup can dismiss it.
        setBackgroundDrawable(new ColorDrawable());

        View view = View.inflate(context, R.layout.popup_mood_layout, null);
        GridView moodsGrid = (GridView) view.findViewById(R.id.popup_mood_grid);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < IMGS.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", IMGS[i]);
            map.put("title", context.getString(TITLES[i]));
            items.add(map);
        }
        // The keys "img" and "title" bind, in order, to the image and title views of each item
        // layout.
        SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.item_pop_mood, new String[]{"img", "title"}, new int[]{R.id.item_pop_mood_image, R.id.item_pop_mood_title});
        moodsGrid.setAdapter(adapter);
        moodsGrid.setOnItemClickListener(this);
        setContentView(view);
    }

    public void setOnMoodSelectedListener(OnMoodSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id passed on is one-based: tapping the third cell, position 2, gives id 3 with the
        // angry icon and title. The popup is dismissed whether or not a listener is set.
        if (listener != null) listener.onSelected(this, position + 1, IMGS[position], TITLES[position]);
        dismiss();
    }

    public interface OnMoodSelectedListener {
        public void onSelected(ZPMoodPopupWindow window, int id, int img, int title);
    }
}
