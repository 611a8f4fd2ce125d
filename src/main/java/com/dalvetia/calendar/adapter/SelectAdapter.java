/*
 * Supplies wheel-widget rows from an array of Select items, showing each item's toString text, and
 * can highlight one row. setCurrentItem marks that index, and getItem switches the adapter's text
 * color and size between the select and normal values before styling each row. Callers change the
 * current item or the colors and then call notifyChanged to fire the adapter's data-changed event.
 */
package com.dalvetia.calendar.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetia.calendar.bean.Select;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SelectAdapter extends AbstractWheelTextAdapter {

    public static final int PADDING = 10;
    /**
     * PADDING dp converted once to pixels for this display; configureTextView applies it above and
     * below each row's text.
     */
    private int paddingPx;

    /**
     * -1 means no row is highlighted, and getItem leaves the adapter's current color and size as
     * they are.
     */
    private int currentItem = -1;
    private int selectTextColor = 0XFF101010;
    private int selectTextSize = 24;
    private int normalTextColor = 0XFF101010;
    private int normalTextSize = 24;

    private Select[] items;

    public SelectAdapter(Context context, Select[] items) {
        super(context);
        this.items = items;
        paddingPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING, context.getResources().getDisplayMetrics()));
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Out-of-range indexes give null, which getItem turns into an empty string.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index >= 0 && index < getItemsCount()) {
            if (convertView == null) {
                convertView = getView(itemResourceId, parent);
            }
            TextView textView = getTextView(convertView, itemTextResourceId);
            if (textView != null) {
                CharSequence text = getItemText(index);
                if (text == null) {
                    text = "";
                }
                textView.setText(text);

                if (currentItem != -1) {
                    if (index == currentItem) {
                        // These set adapter-wide values that configureTextView reads back through
                        // getTextColor and getTextSize, so they must be set before that call.
                        setTextColor(selectTextColor);
                        setTextSize(selectTextSize);
                    } else {
                        setTextColor(normalTextColor);
                        setTextSize(normalTextSize);
                    }
                }

                // Only rows built from the default text view (resource id -1) are styled here;
                // custom item layouts keep their own look.
                if (itemResourceId == -1) {
                    configureTextView(textView);
                }
            }
            return convertView;
        }
        return null;
    }

    @Override
    protected void configureTextView(TextView view) {
        view.setTextColor(getTextColor());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(getTextSize());
        view.setLines(1);

        // Shifts the text down by the size difference in dp: select 28 and normal 24 give 4 dp, so
        // the top padding is 14 dp and the bottom 6 dp; equal sizes leave 10 dp on each side.
        int padPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, selectTextSize - normalTextSize, context.getResources().getDisplayMetrics()));
        view.setPadding(0, paddingPx + padPx, 0, paddingPx - padPx);
    }

    public void notifyChanged() {
        notifyDataChangedEvent();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    public int getSelectTextColor() {
        return selectTextColor;
    }

    public void setSelectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
    }

    public int getSelectTextSize() {
        return selectTextSize;
    }

    public void setSelectTextSize(int selectTextSize) {
        this.selectTextSize = selectTextSize;
    }

    public int getNormalTextColor() {
        return normalTextColor;
    }

    public void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
    }

    public int getNormalTextSize() {
        return normalTextSize;
    }

    public void setNormalTextSize(int normalTextSize) {
        this.normalTextSize = normalTextSize;
    }
}
