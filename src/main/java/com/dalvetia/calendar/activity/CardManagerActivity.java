/*
 * Lets the user switch cards on and reorder the enabled ones before saving. newCards splits the
 * full list from CardHelper into two parts. Enabled cards become draggable rows through the
 * adapter, and newHeaders turns disabled cards into header rows with a toggle. Switching a toggle
 * on or dropping a row changes the full list, rebuilds both lists and enables the confirm button.
 * Confirming saves the full list and returns RESPONSE_CARD.
 */
package com.dalvetia.calendar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mobeta.android.dslv.DragSortListView;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.drag.CardManagerAdapter;
import com.dalvetia.calendar.bean.Card;
import com.dalvetia.calendar.utils.helpers.CardHelper;
import com.dalvetia.calendar.values.Codes;

import java.util.ArrayList;
import java.util.List;

import zwp.library.app.ZPActionBar;
import zwp.library.app.ZPActionBarActivity;

public class CardManagerActivity extends ZPActionBarActivity implements DragSortListView.DropListener {
    private DragSortListView listView;
    /**
     * Inflated header rows, kept so later rebuilds can reuse them by position.
     */
    private List<View> headerViews = new ArrayList<>();
    private View headerDividerView;
    /**
     * The full list in stored order. onCards and offCards hold the same Card objects and are
     * rebuilt from it by newCards, so a change to a card is seen in all three.
     */
    private List<Card> cards;
    private List<Card> onCards;
    private List<Card> offCards;
    private CardManagerAdapter adapter;
    private ZPActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_manager);
        actionBar = getZPActionBar();
        actionBar.setTitle(R.string.card_manager);
        actionBar.setRightButtonTitle(R.string.confirm);
        // Stays disabled until a card is switched on or moved, so an unchanged list cannot be
        // confirmed.
        setRightButtonEnable(false);
        listView = (DragSortListView) findViewById(R.id.card_manager_draglist);
        listView.setDropListener(this);
        cards = CardHelper.getCards(this);
        newCards();
        newHeaders();
        adapter = new CardManagerAdapter(this, onCards);
        listView.setAdapter(adapter);
        // With no disabled cards, the divider that newHeaders added is taken away again.
        if (offCards.size() == 0) {
            listView.removeHeaderView(headerDividerView);
        }
    }

    public void newCards() {
        onCards = new ArrayList<>();
        offCards = new ArrayList<>();
        for (Card card : cards) {
            if (card.isOn()) {
                onCards.add(card);
            } else {
                offCards.add(card);
            }
        }
        // The adapter is null only during the first call from onCreate, before it is created.
        if (adapter != null) {
            adapter.setCards(onCards);
        }
    }

    public void newHeaders() {
        // All old headers and the divider are removed first, so re-adding them leaves no
        // duplicates.
        for (int i = 0; i < headerViews.size(); i++) {
            View headerView = headerViews.get(i);
            listView.removeHeaderView(headerView);
        }
        listView.removeHeaderView(headerDividerView);
        View headerView;
        TextView titleView;
        ToggleButton button;
        for (int i = 0; i < offCards.size(); i++) {
            final Card card = offCards.get(i);
            if (headerViews.size() > i) {
                headerView = headerViews.get(i);
            } else {
                headerView = View.inflate(this, R.layout.item_table_toggle_layout, null);
                headerViews.add(headerView);
            }
            titleView = (TextView) headerView.findViewById(R.id.item_table_title);
            button = (ToggleButton) headerView.findViewById(R.id.item_table_toggle);
            // The listener is cleared before setChecked so that setting a reused row's state does
            // not fire the listener left from an earlier card.
            button.setOnCheckedChangeListener(null);
            titleView.setText(card.getName());
            button.setChecked(card.isOn());
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only switching on is handled. The card then moves to the enabled list and
                    // the headers are rebuilt without it.
                    if (isChecked) {
                        setRightButtonEnable(true);
                        card.setIsOn(true);
                        newCards();
                        newHeaders();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            listView.addHeaderView(headerView);
        }
        // In onCreate the adapter is still null, so the divider is always added there; on later
        // rebuilds it is added only when both lists are non-empty.
        if (adapter == null || (offCards.size() > 0 && onCards.size() > 0)) {
            headerDividerView = View.inflate(this, R.layout.item_card_manager_header_divider, null);
            listView.addHeaderView(headerDividerView);
        }
    }

    @Override
    public void drop(int from, int to) {
        if (from != to) {
            setRightButtonEnable(true);
            // Drop positions index onCards, so each is mapped to its card's index in the full list
            // before moving. newCards then rebuilds both lists from the reordered list.
            CardHelper.move(cards, onCards.get(from).getIndex(), onCards.get(to).getIndex());
            newCards();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemPressed(int item) {
        if (item == ZPActionBar.RIGHT_BUTTON_TAG) {
            CardHelper.saveCards(this, cards);
            setResult(Codes.RESPONSE_CARD);
            onBackPressed();
        }
    }

    public void setRightButtonEnable(boolean enable) {
        actionBar.setRightButtonEnable(enable);
    }
}
