/*
 * Adapter for ZPTableView in which each outer item is a section drawn as a ZPInnerListView.
 * Subclasses supply section counts, row counts and row views. getView gives each section list a
 * fresh inner adapter that routes rows back to getRowView with the section index, plus a click
 * listener that reports section and row. ZPTableView.setTableAdapter calls the package-private
 * setters, and the context must be set before the first getView.
 */
package zwp.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * ListView组成的表格视图。
 */
public abstract class ZPTableAdapter extends BaseAdapter {

	private Context mContext;
	private Drawable mDivider;
	/**
	 * -1 means no height was configured, so the section lists keep their default.
	 */
	private int mDividerHeight = -1;
	private ZPTableView.OnTableRowClickListener tableRowClickListener;

	@Override
	public int getCount() {
		return getSectionCount();
	}

	@Override
	public View getView(final int section, View convertView, ViewGroup parent) {
		ZPInnerListView listView;
		if (convertView == null) {
			listView = new ZPInnerListView(mContext);
			listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// Divider settings are applied only to newly created lists; a recycled convertView
			// keeps what it was given when it was created.
			if (mDivider != null) {
				listView.setDivider(mDivider);
			}
			if (mDividerHeight != -1) {
				listView.setDividerHeight(mDividerHeight);
			}
		} else {
			listView = (ZPInnerListView) convertView;
		}
		
		listView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getRowView(section, position, convertView, parent);
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				return getRowCount(section);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The field is read at click time, so a listener set after the rows exist still
				// receives clicks.
				if (tableRowClickListener != null) {
					tableRowClickListener.onTableRowClick(parent, view, section, position);
				}
			}
		});

		return listView;
	}

	void setContext(Context context) {
		this.mContext = context;
	}

	void setDivider(Drawable drawable) {
		this.mDivider = drawable;
	}

	void setDividerHeight(int height) {
		this.mDividerHeight = height;
	}
	
	void setOnTableRowClickListener(ZPTableView.OnTableRowClickListener listener) {
		this.tableRowClickListener = listener;
	}
	
	public abstract int getRowCount(int section);
	
	public abstract int getSectionCount();
	
	public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
