/*
 * A DragSortListView that ignores its parent's height limit and measures itself tall enough to
 * show every row.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;

public class InnerDragSortListView extends DragSortListView
{
	public InnerDragSortListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Integer.MAX_VALUE >> 2 is the largest size that still fits MeasureSpec's 30-bit size
		// field, so AT_MOST with it never caps the list's content height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
