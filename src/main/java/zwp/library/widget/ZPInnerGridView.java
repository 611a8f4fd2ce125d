/*
 * Grid view that draws its own cell dividers over its children and sizes itself to the full height
 * of its rows. init reads a divider colour and thickness from XML attributes and builds a paint
 * only when both are given. dispatchDraw does the normal drawing first, then lines every laid-out
 * child, and stops there when no paint exists.
 */
package zwp.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import zwp.library.R;

public class ZPInnerGridView extends GridView {

	private Paint dividerPaint;

	public ZPInnerGridView(Context context) {
		this(context, null);
	}

	public ZPInnerGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	public ZPInnerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public void init(Context context, AttributeSet attrs, int defStyle) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ZPInnerGridView, defStyle, 0);
		int color = ta.getColor(R.styleable.ZPInnerGridView_zpDivider, Color.WHITE);
		int width = ta.getDimensionPixelSize(R.styleable.ZPInnerGridView_zpDividerHeight, -1);
		// White is also the default when the colour is unset, so a divider set to white is treated
		// as no divider.
		if (color != Color.WHITE && width != -1) {
			dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dividerPaint.setColor(color);
			dividerPaint.setStrokeWidth(width);
		}
		ta.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (dividerPaint == null) {
			return;
		}

		final int column = getNumColumns();
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int next = i + 1;
			// last is the number of cells in the final row, and a full final row counts as column.
			// With 3 columns and 7 children, last is 1: child 7 gets only a right edge, children 3
			// and 6 (the row ends) only a bottom edge, and the rest get both.
			int last = count % column == 0 ? column : count % column;
			if (next > count - last) {
				canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), dividerPaint);
			} else if ((next % column == 0)) {
				canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), dividerPaint);
			} else {
				canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), dividerPaint);
				canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), dividerPaint);
			}
		}

		// An unfinished final row gets vertical lines at its empty slots, stepping one child width
		// right from the last child. With 3 columns and 7 children, len is 2, so lines fall at its
		// right edge and one width beyond.
		if (count % column != 0) {
			for (int i = 0, len = column - (count % column); i < len; i++) {
				View child = getChildAt(count - 1);
				canvas.drawLine(child.getRight() + child.getWidth() * i, child.getTop(), child.getRight() + child.getWidth() * i, child.getBottom(), dividerPaint);
			}
		}

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
		// fit. This large AT_MOST bound lets the grid take its whole content height instead of
		// being limited by the parent.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

}
