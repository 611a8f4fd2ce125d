/*
 * ListView that stacks a ZPTableAdapter's sections one below another and sizes itself to their
 * full height. The constructor reads a row divider and its height from XML. setTableAdapter hands
 * these, the context and any row click listener to the adapter before installing it. A listener
 * set afterwards is also forwarded to the current adapter.
 */
package zwp.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import zwp.library.R;

public class ZPTableView extends ListView {

	private Drawable mRowDivider;
	private int mRowDividerHeight;
	private ZPTableAdapter adapter;
	private OnTableRowClickListener tableRowClickListener;

	public ZPTableView(Context context) {
		this(context, null);
	}

	public ZPTableView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZPTableView, 0, 0);
		mRowDivider = a.getDrawable(R.styleable.ZPTableView_zpRowDivider);
		// -1 marks an absent height, matching the sentinel the adapter checks before applying it.
		mRowDividerHeight = a.getDimensionPixelSize(R.styleable.ZPTableView_zpRowDividerHeight, -1);
		a.recycle();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because MeasureSpec stores the mode in the top two
		// bits. This AT_MOST bound lets the list measure to its full content height rather than a
		// parent-limited window.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	public void setTableAdapter(ZPTableAdapter adapter) {
		adapter.setContext(getContext());
		if (mRowDivider != null) {
			adapter.setDivider(mRowDivider);
		}
		if (mRowDividerHeight != -1) {
			adapter.setDividerHeight(mRowDividerHeight);
		}
		if (tableRowClickListener != null) {
			adapter.setOnTableRowClickListener(tableRowClickListener);
		}
		setAdapter(adapter);
		this.adapter = adapter;
	}

	public void setOnTableRowClickListener(OnTableRowClickListener listener) {
		if (adapter != null) {
			adapter.setOnTableRowClickListener(listener);
		}
		tableRowClickListener = listener;
	}

	public interface OnTableRowClickListener {
		public void onTableRowClick(AdapterView<?> parent, View view, int section, int position);
	}

}
