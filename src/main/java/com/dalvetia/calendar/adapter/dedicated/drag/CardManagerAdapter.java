/*
 * Binds a list of Card objects to rows that each hold a title and a toggle, with the row position
 * used as the item id. A row is inflated once and then reused through a ViewHolder stored in the
 * view's tag. Turning a toggle off marks that card off. It then asks the owning
 * CardManagerActivity to enable its right button and rebuild its cards and headers, and the list
 * redraws.
 */
package com.dalvetia.calendar.adapter.dedicated.drag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.CardManagerActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.Card;

import java.util.List;

public class CardManagerAdapter extends AbstractDedicatedAdapter<CardManagerActivity> {

    /**
     * Backing list held by reference; getCount and getView read it directly, so its size and order
     * define the rows, and setCards swaps it without a redraw.
     */
    private List<Card> cards;

    public CardManagerAdapter(CardManagerActivity activity, List<Card> cards) {
        super(activity);
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleView = null;
        ToggleButton toggle = null;
        if (convertView == null) {
            convertView = getActivity().getLayoutInflater().inflate(R.layout.item_table_toggle_layout, parent, false);
            titleView = (TextView) convertView.findViewById(R.id.item_table_title);
            toggle = (ToggleButton) convertView.findViewById(R.id.item_table_toggle);
            convertView.setTag(new ViewHolder(titleView, toggle));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            titleView = viewHolder.titleView;
            toggle = viewHolder.toggle;
        }
        // Clears the listener left by this row's previous card before setChecked, so setting the
        // new card's state cannot fire the old listener and switch the old card off.
        toggle.setOnCheckedChangeListener(null);
        final Card card = cards.get(position);
        titleView.setText(card.getName());
        toggle.setChecked(card.isOn());
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the switch to off is handled; turning a toggle on changes nothing here.
                if (!isChecked) {
                    getActivity().setRightButtonEnable(true);
                    card.setIsOn(false);
                    getActivity().newCards();
                    getActivity().newHeaders();
                    CardManagerAdapter.this.notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    private class ViewHolder {
        TextView titleView;
        ToggleButton toggle;

        public ViewHolder(TextView titleView, ToggleButton toggle) {
            this.titleView = titleView;
            this.toggle = toggle;
        }
    }

}
