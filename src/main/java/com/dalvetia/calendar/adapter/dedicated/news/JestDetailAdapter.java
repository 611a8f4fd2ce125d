/*
 * Backs a list of jokes in which each row shows one entry's text, with HTML stripped, and a share
 * button that opens a share sheet holding that text. The adapter keeps its own copy of the
 * entries. setJests replaces the copy and addJests appends to it, and neither refreshes the list,
 * so callers must call notifyDataSetChanged themselves.
 */
package com.dalvetia.calendar.adapter.dedicated.news;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.JestDetailActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.response.Jest;
import com.dalvetia.calendar.utils.RegularUtil;
import com.dalvetia.calendar.widget.sheet.ZPShareSheet;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class JestDetailAdapter extends AbstractDedicatedAdapter<JestDetailActivity>
{
	/**
	 * Private copy filled by setJests in the constructor, so later edits to the caller's list
	 * don't reach it.
	 */
	private List<Jest> jests;
	
	public JestDetailAdapter(JestDetailActivity activity, List<Jest> jests)
	{
		super(activity);
		setJests(jests);
	}
	
	@Override
	public int getCount()
	{
		return jests.size();
	}

	@Override
	public Object getItem(int position)
	{
		return jests.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		
		final ViewGroup contentBtn;
		final TextView contentView;
		final ViewGroup shareBtn;
		
		// 实例化View
		if (convertView == null)
		{
			view = View.inflate(getContext(), R.layout.item_jest_detail_list, null);
			
			contentBtn = (ViewGroup) view.findViewById(R.id.item_jest_content_layout);
			contentBtn.setClickable(false);
			
			contentView = (TextView) view.findViewById(R.id.item_jest_content);
			shareBtn = (ViewGroup) view.findViewById(R.id.item_main_share);
			// The skin is injected only when a row is first inflated; recycled rows keep what they
			// got then.
			SkinManager.getInstance().injectSkin(shareBtn);
			
			view.setTag(new ViewHoler(contentBtn, contentView, shareBtn));
		}
		else
		{
			view = convertView;
			
			// 使用缓存，减少实例化次数，提高效率
			ViewHoler holder = (ViewHoler) view.getTag();
			
			contentBtn = holder.contentBtn;
			contentView = holder.contentView;
			shareBtn = holder.shareBtn;
		}
		
		// 数据
		final String text = RegularUtil.filterHtml(jests.get(position).getText());
		
		// 显示
		contentView.setText(text);
		// The listener is replaced on every bind, so a recycled row shares the text of the
		// position it now shows, not the one it was built for.
		shareBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String title = getContext().getString(R.string.kaixinyike);
				
				ZPShareSheet sheet = new ZPShareSheet(getActivity(), title, text);
				sheet.show(getActivity().getContentView());
			}
		});
		
		return view;
	}
	
	private class ViewHoler
	{
		ViewGroup contentBtn;
		TextView contentView;
		ViewGroup shareBtn;
		
		public ViewHoler(ViewGroup contentBtn, TextView contentView, ViewGroup shareBtn)
		{
			this.contentBtn = contentBtn;
			this.contentView = contentView;
			this.shareBtn = shareBtn;
		}
	}
	
	public void setJests(List<Jest> jests)
	{
		// Copies element by element; a null argument throws NullPointerException in the loop.
		this.jests = new ArrayList<Jest>();
		
		for (Jest jest : jests)
		{
			this.jests.add(jest);
		}
	}
	
	public void addJests(List<Jest> jests)
	{
		// Adds to the existing copy; rows don't change until notifyDataSetChanged is called.
		for (Jest jest : jests)
		{
			this.jests.add(jest);
		}
	}
}
