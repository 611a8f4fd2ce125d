/*
 * Shows a fixed array of strings, one per row, each in the single TextView of
 * item_voice_remind_list.
 */
package com.dalvetia.calendar.adapter.dedicated.event;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;

public class VoiceRemindListAdapter extends AbstractDedicatedAdapter<Activity> {

    /**
     * Not copied; its length sets the row count, and each position indexes it directly.
     */
    private String[] texts;

    public VoiceRemindListAdapter(Activity activity, String[] texts) {
        super(activity);
        this.texts = texts;
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return texts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_voice_remind_list, null);
            textView = (TextView) convertView.findViewById(R.id.item_voice_remind_list_text);
            // The tag holds the TextView itself rather than a holder object, since each row has
            // only one view to update.
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(texts[position]);
        return convertView;
    }
}
