// Stands in for DragSortListView: a long press on a row picks it up, moving the finger points at the row to drop on
// (the picked row is faded meanwhile), and lifting it calls DropListener.drop(from, to) with positions that do not
// count header views. The adapter is left to the listener, as in the library.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private int dragFrom = -1, dragTo;
    private View dragView;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int item = position - getHeaderViewsCount();
                if (item < 0 || item >= getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
                    return false;
                }
                dragFrom = dragTo = item;
                dragView = view;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragFrom >= 0 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom < 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
                if (position != INVALID_POSITION) {
                    dragTo = Math.max(0, Math.min(items - 1, position - getHeaderViewsCount()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = dragFrom;
                dragFrom = -1;
                dragView.setAlpha(1f);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dropListener != null) {
                    dropListener.drop(from, dragTo);
                }
                break;
        }
        return true;
    }
}
