/*
 * Lays out every adapter item in one row on each layout pass, left to right from the left padding,
 * and records the row's total width in contentWidth. Scrolling is the view's own scrollX, always
 * clamped by scrollToX to between 0 and contentWidth minus the inner width. All touches go to one
 * GestureDetector: a drag moves scrollX and a tap finds the child under the finger and reports it
 * through performItemClick. A new adapter, a data change or an invalidation only requests layout,
 * and the next onLayout rebuilds all children from the adapter.
 */
package zwp.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import zwp.library.R;

/**
 * 横向列表：所有项从左到右排成一行，项之间留dividerWidth的间隔，横向拖动滚动，点击一项时调用
 * OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int dividerWidth;
	/**
	 * Width of all items with their dividers, set by onLayout.
	 */
	private int contentWidth;
	private GestureDetector gestureDetector;

	/**
	 * Both callbacks only request layout, because onLayout already rebuilds every item from the
	 * adapter. setAdapter registers this observer on the new adapter and unregisters it from the
	 * old one.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		dividerWidth = ta.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth, 0);
		ta.recycle();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on the down event keeps the detector in the gesture, so the
				// scroll and tap callbacks that follow are delivered.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the old finger x minus the new one, so dragging left gives a
				// positive value and moves the row left; scrollToX clamps the sum.
				scrollToX(getScrollX() + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children are placed in unscrolled content coordinates, so scrollX is added to
				// the touch x: a tap at 50 with scrollX 300 looks for the child spanning 350.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// Child index equals adapter position because onLayout adds item i as
						// child i. The right edge is excluded, so a tap in a divider gap matches
						// no child and clicks nothing.
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Removing the old children here keeps onLayout from passing views built by the previous
		// adapter as convertView to the new one.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass sets the width; only the height is replaced below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// wrap_content takes the height of the first item.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			// The first item is built with no convertView, measured without limits, and its height
			// plus vertical padding becomes the row height.
			View child = adapter.getView(0, null, this);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			setMeasuredDimension(getMeasuredWidth(), child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (adapter == null) {
			return;
		}
		// Every item is rebuilt, with the old child at the same position as convertView.
		View[] oldChildren = new View[getChildCount()];
		for (int i = 0; i < oldChildren.length; i++) {
			oldChildren[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The old child at the same index is offered for reuse; items past the old child count
			// get null.
			View child = adapter.getView(i, i < oldChildren.length ? oldChildren[i] : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			// addViewInLayout with preventRequestLayout true adds the child without asking for
			// another layout while this one is running.
			addViewInLayout(child, -1, params, true);
			// Width unspecified lets each item take its own width; the height is forced to the
			// inner row height.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + height);
			x += child.getMeasuredWidth() + dividerWidth;
		}
		// The last divider is taken back off: two 100 px items, a 10 px divider and left padding 5
		// end with x 225, giving 225 - 10 - 5 = 210. With no items x minus the divider goes below
		// the padding, so the max gives 0.
		contentWidth = Math.max(0, x - dividerWidth - getPaddingLeft());
		// Clamps again with the new width, so a list that shrank or a view that grew cannot stay
		// scrolled past the end.
		scrollToX(getScrollX());
	}

	private void scrollToX(int x) {
		// With content 210 px in a 120 px view without padding, the largest scroll is 90; content
		// narrower than the view gives 0.
		int max = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
		scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The items never get touches themselves: a drag scrolls the row and a tap picks an item.
		return gestureDetector.onTouchEvent(ev);
	}

}
