/*
 * Stores the card layout as a JSON array string under the "cards" preference, one object per card
 * holding id, is_on and index. initCard writes the default layout, and getCards reads it back and
 * sorts it. move renumbers card indexes in memory for a drag from one index to another. The caller
 * must pass the result to saveCards to keep it.
 */
package com.dalvetia.calendar.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvetia.calendar.bean.Card;
import com.dalvetia.calendar.values.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardHelper {

    /**
     * Default layout: the lunar, weather, jest and news cards, all on, with indexes 0 to 3.
     */
    public static void initCard(Context context) {
        List<Card> cardList = new ArrayList<Card>();
        cardList.add(new Card(Card.LUNAR, true, 0));
        cardList.add(new Card(Card.WEATHER, true, 1));
        cardList.add(new Card(Card.JEST, true, 2));
        cardList.add(new Card(Card.NEWS, true, 3));
        saveCards(context, cardList);
    }

    public static void saveCards(Context context, List<Card> cards) {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                JSONObject object = new JSONObject();
                object.put("id", card.getId());
                object.put("is_on", card.isOn());
                object.put("index", card.getIndex());
                array.put(object);
            }
            // The whole layout is written as one string, so each save replaces the stored list
            // entirely.
            Preferences.put(context, "cards", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<Card> getCards(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String strCard = preferences.getString("cards", null);
        List<Card> cards = new ArrayList<Card>();
        try {
            // If parsing fails, the JSONException is printed and only the cards read before the
            // failure are returned.
            JSONArray array = new JSONArray(strCard);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Card card = new Card();
                card.setId(object.getInt("id"));
                card.setIsOn(object.getBoolean("is_on"));
                card.setIndex(object.getInt("index"));
                cards.add(card);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.sort(cards);
        return cards;
    }

    /**
     * Works on each card's index value, not its list position, and assumes the indexes are unique.
     * Moving from 3 to 1 turns indexes 1 and 2 into 2 and 3 and sets the card at 3 to 1. Moving
     * from 0 to 2 turns 1 and 2 into 0 and 1 and sets card 0 to 2. Equal from and to change
     * nothing.
     */
    public static void move(List<Card> cards, int from, int to) {
        for (int i = 0; i < cards.size(); i++) {
            if (from > to) {
                Card card = cards.get(i);
                int index = card.getIndex();
                if (index >= to && index < from) {
                    card.setIndex(++index);
                } else if (index == from) {
                    card.setIndex(to);
                }
            } else if (from < to) {
                Card card = cards.get(i);
                int index = card.getIndex();
                if (index > from && index <= to) {
                    card.setIndex(--index);
                } else if (index == from) {
                    card.setIndex(to);
                }
            }
        }
        Collections.sort(cards);
    }

}
