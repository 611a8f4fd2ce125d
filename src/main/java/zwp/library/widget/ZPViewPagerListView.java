/*
 * ListView that gives up vertical drags while an OnScrollObserver reports it cannot scroll. Both
 * touch methods record the ACTION_DOWN y in the shared downY and measure later moves and lifts
 * from it. While canScroll() is false, a distance beyond the system touch slop makes the list drop
 * the gesture, and anything shorter behaves as normal. With no observer set, the list works as a
 * plain ListView.
 */
package zwp.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * OnScrollObserver不允许滚动时，不响应超过touchSlop的上下滑动的ListView
 *
 */
public class ZPViewPagerListView extends ListView {

	private int touchSlop;
	private float downY;
	private OnScrollObserver observer;
	
	public ZPViewPagerListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public ZPViewPagerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public ZPViewPagerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setOnScrollObserver(OnScrollObserver observer) {
		this.observer = observer;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The vertical distance from ACTION_DOWN. It stays 0 for other actions.
		int deltaY = 0;
        switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Any other action matches no case and leaves deltaY at 0, which never exceeds the
			// slop, so it passes through to the list.
			deltaY = (int) (ev.getY() - downY);
			break;
		}
        
		if (observer != null) {
			if (observer.canScroll()) {
				return super.onTouchEvent(ev);
			} else {
				// With a slop of 16 px, a drag from y 100 to 120 gives 20 and ends the list's
				// gesture.
				if (Math.abs(deltaY) > touchSlop) {
					// A copy marked ACTION_CANCEL lets the list end its own gesture handling
					// before false is returned. The copy is recycled because it came from obtain.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return false;
				} else {
					return super.onTouchEvent(ev);
				}
			}
		}
		
		return super.onTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int deltaY = 0;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			deltaY = (int) (ev.getY() - downY);
			break;
		}
        
		if (observer != null) {
			if (observer.canScroll()) {
				return super.onInterceptTouchEvent(ev);
			} else {
				if (Math.abs(deltaY) > touchSlop) {
					// Returning false here keeps a long vertical drag from being taken away from
					// the child views.
					return false;
				} else {
					return super.onInterceptTouchEvent(ev);
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

}
