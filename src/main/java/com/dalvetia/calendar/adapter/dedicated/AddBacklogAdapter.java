/*
 * Edits a checklist of backlog items in a ListView, with a blank item in edit mode appended as the
 * last row. Each row shows either an edit field or a check box with text, depending on the item's
 * editing flag. getView rebinds all listeners on every call so they capture the current position
 * and item. focusIndex names the row that should take keyboard focus; the handlers shift it as
 * rows are added or removed, and binding applies it. getBacklogs returns rebuilt items, leaving
 * out the trailing row when it has no text.
 */
package com.dalvetia.calendar.adapter.dedicated;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.AddEventBacklogActivity;
import com.dalvetia.calendar.bean.event.BacklogItem;
import com.dalvetia.calendar.widget.dialog.ZPBacklogDialog;

import java.util.ArrayList;
import java.util.List;

import zwp.library.widget.ZPComplexEditText;

public class AddBacklogAdapter extends AbstractDedicatedAdapter<AddEventBacklogActivity> {

    /**
     * Item list owned by the adapter; the second constructor copies the caller's list into a new
     * one.
     */
    private List<BacklogItem> backlogItems;
    /**
     * Index of the row to focus on the next bind, or -1 for none; the editor, delete and dialog
     * handlers shift it instead of recomputing it.
     */
    private int focusIndex;

    public AddBacklogAdapter(AddEventBacklogActivity activity) {
        super(activity);
        backlogItems = new ArrayList<>();
        backlogItems.add(BacklogItem.getDefault(0));
        focusIndex = 0;
    }

    public AddBacklogAdapter(AddEventBacklogActivity activity, List<BacklogItem> backlogItems) {
        super(activity);
        this.backlogItems = new ArrayList<>(backlogItems);
        // The input list must not be empty, because the new blank item takes the last item's
        // position plus one: positions 0 to 4 give a new item at 5.
        this.backlogItems.add(BacklogItem.getDefault(backlogItems.get(backlogItems.size() - 1).getPosition() + 1));
        focusIndex = -1;
    }

    @Override
    public int getCount() {
        return backlogItems.size();
    }

    @Override
    public Object getItem(int position) {
        return backlogItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewGroup editLayout;
        ZPComplexEditText editText;
        ViewGroup actionLayout;
        CheckBox checkBox;
        TextView textView;
        ImageButton imageButton;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_add_backlog_list, null);
            editLayout = (ViewGroup) convertView.findViewById(R.id.item_add_backlog_list_edit_layout);
            editText = (ZPComplexEditText) convertView.findViewById(R.id.item_add_backlog_list_edit);
            actionLayout = (ViewGroup) convertView.findViewById(R.id.item_add_backlog_list_action_layout);
            checkBox = (CheckBox) convertView.findViewById(R.id.item_add_backlog_list_checkbox);
            textView = (TextView) convertView.findViewById(R.id.item_add_backlog_list_text);
            imageButton = (ImageButton) convertView.findViewById(R.id.item_add_backlog_list_closebutton);
            convertView.setTag(new ViewHolder(editLayout, editText, actionLayout, checkBox, textView, imageButton));
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            editLayout = viewHolder.editLayout;
            editText = viewHolder.editText;
            actionLayout = viewHolder.actionLayout;
            checkBox = viewHolder.checkBox;
            textView = viewHolder.textView;
            imageButton = viewHolder.imageButton;
        }

        final BacklogItem backlogItem = backlogItems.get(position);

        // Listeners are reassigned on every bind because rows are recycled and each closure must
        // point at this row's item and position.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    focusIndex = position;
                }
                // Returning false lets the edit text still handle the touch after the focus row
                // has been recorded.
                return false;
            }
        });

        editText.setOnTextChangeListener(new ZPComplexEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(ZPComplexEditText view, CharSequence content) {
                String text = content.toString().trim();
                // Text is stored trimmed on every change, so the item holds no leading or trailing
                // spaces typed into the field.
                backlogItem.setText(text);
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Blank text does nothing, but the event is still consumed, so pressing enter
                    // on an empty row neither adds a row nor passes the key on.
                    if (backlogItem.getText() != null && backlogItem.getText().length() > 0) {
                        backlogItem.setIsEditing(false);
                        BacklogItem lastBacklogItem = backlogItems.get(backlogItems.size() - 1);
                        backlogItems.add(BacklogItem.getDefault(lastBacklogItem.getPosition() + 1));
                        // Moves focus forward by one: when row 4 was focused and is the last row,
                        // finishing it adds a blank row at index 5 that takes focus.
                        focusIndex++;
                        notifyDataSetChanged();
                    }
                    return true;
                }
                return false;
            }
        });

        final TextView itemTextView = textView;
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                backlogItem.setIsComplete(isChecked);
                itemTextView.setEnabled(!isChecked);
                if (isChecked) {
                    // Only the strike-through bit is toggled, so the other paint flags are kept.
                    itemTextView.setPaintFlags(itemTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    itemTextView.setPaintFlags(itemTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }

                notifyDataSetChanged();
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backlogItems.remove(backlogItem);
                // Decrementing keeps focus on the same item when the removed row was above it:
                // focus 3 becomes 2 after row 1 is removed.
                focusIndex--;
                notifyDataSetChanged();
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the row's current text; its result is read when the dialog
                // is cancelled, not through a confirm callback.
                ZPBacklogDialog dialog = new ZPBacklogDialog(getActivity(), ((TextView)v).getText());
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        String text = ((ZPBacklogDialog)dialog).getText().toString().trim();
                        // Clearing the text in the dialog deletes the item, with the same focus
                        // shift as the delete button.
                        if(text.equals("")) {
                            backlogItems.remove(backlogItem);
                            focusIndex--;
                        } else {
                            backlogItem.setText(text);
                        }
                        notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        });

        // The editing flag picks which of the two layouts is shown; the edit text and the plain
        // text view are each filled only when visible.
        if (backlogItem.isEditing()) {
            editLayout.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            editText.setText(backlogItem.getText());
        } else {
            editLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
            textView.setText(backlogItem.getText());
            if (backlogItem.isComplete()) {
                // The check-change listener is already attached at this point, so setting the box
                // also runs it, writing the complete flag and the strike-through state for this
                // item.
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        // Only the row at focusIndex takes focus, gets its cursor placed at the end of its text (0
        // for null text) and is scrolled to; the parent is cast to ListView, so the adapter must
        // be used with one.
        if(focusIndex == position) {
            editText.requestFocus();
            editText.setSelection(backlogItem.getText() != null ? backlogItem.getText().length() : 0);
            ((ListView)parent).smoothScrollToPosition(position);
        }

        return convertView;
    }

    public List<BacklogItem> getBacklogs() {
        // Each item is rebuilt through the BacklogItem constructor that takes an item, so the
        // returned list does not share the adapter's list.
        List<BacklogItem> backlogItemList = new ArrayList<>();
        for(BacklogItem backlogItem : backlogItems) {
            backlogItemList.add(new BacklogItem(backlogItem));
        }
        // The list must hold at least one item here. A trailing row without text is dropped; one
        // with text is kept and marked as no longer editing, so three typed items plus a blank row
        // return three items.
        BacklogItem lastBacklogItem = backlogItemList.get(backlogItemList.size() - 1);
        if(lastBacklogItem.getText() == null || lastBacklogItem.getText().length() <= 0) {
            backlogItemList.remove(backlogItemList.size() - 1);
        } else {
            backlogItemList.get(backlogItemList.size() - 1).setIsEditing(false);
        }

        return backlogItemList;
    }

    private class ViewHolder {
        public ViewGroup editLayout;
        public ZPComplexEditText editText;
        public ViewGroup actionLayout;
        public CheckBox checkBox;
        public TextView textView;
        public ImageButton imageButton;

        public ViewHolder(ViewGroup editLayout, ZPComplexEditText editText, ViewGroup actionLayout, CheckBox checkBox, TextView textView, ImageButton imageButton) {
            this.editLayout = editLayout;
            this.editText = editText;
            this.actionLayout = actionLayout;
            this.checkBox = checkBox;
            this.textView = textView;
            this.imageButton = imageButton;
        }
    }
}
