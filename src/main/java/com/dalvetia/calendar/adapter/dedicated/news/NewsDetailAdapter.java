/*
 * Shows news as a list in which every row hosts its own ListView, backed by a NewsChildAdapter
 * that holds a one-item copy of that row's entry. The outer adapter registers itself as the click
 * listener of each child list. On a click it starts WebBrowserActivity with the entry's link and
 * display fields, or shows a toast when the link is empty. One ImageLoader singleton is set up by
 * the first adapter that finds it uninitialised and is passed down to every child adapter for the
 * row icons.
 */
package com.dalvetia.calendar.adapter.dedicated.news;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.NewsDetailActivity;
import com.dalvetia.calendar.activity.WebBrowserActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedAdapter;
import com.dalvetia.calendar.bean.response.News;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row holds a nested ListView with that row's news item. Item clicks from those child lists arrive here
 * and open the item's link in WebBrowserActivity.
 */
public class NewsDetailAdapter extends AbstractDedicatedAdapter<NewsDetailActivity> implements AdapterView.OnItemClickListener
{
	private List<News> newses;
	
	private ImageLoader imageLoader;
	
	public NewsDetailAdapter(NewsDetailActivity activity, List<News> newses)
	{
		super(activity);
		
		setNewses(newses);
		
		// 初始化图片缓冲
		imageLoader = ImageLoader.getInstance();
		// Only the first initialisation applies; later adapters reuse whatever configuration the
		// singleton already has. The defaults set here cache images both in memory and on disk.
		if (!imageLoader.isInited())
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext()).defaultDisplayImageOptions(options).build();
			imageLoader.init(config);
		}
	}
	
	@Override
	public int getCount()
	{
		return newses.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return newses.get(position);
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
		
		final ListView listView;
		
		// 实例化View
		if (convertView == null)
		{
			view = View.inflate(getContext(), R.layout.item_news_detail_list, null);
			
			// 实例化子ListView
			listView = (ListView) view.findViewById(R.id.item_news_content_list);
			
			view.setTag(new NewsViewHolder(listView));
		}
		else
		{
			view = convertView;
			
			// 使用缓存，减少实例化次数，提高效率
			NewsViewHolder holder = (NewsViewHolder) view.getTag();
			
			listView = holder.listView;
		}
		
		// Each row's child adapter gets this row's item only. A new adapter is built on every bind,
		// so the row reflects the current list.
		listView.setAdapter(new NewsChildAdapter(getContext(), new ArrayList<News>(newses.subList(position, position + 1)), imageLoader));
		// Registering this adapter means clicks inside any child list reach onItemClick below.
		listView.setOnItemClickListener(this);
		
		return view;
	}
	
	/**
	 * parent is the child ListView, so getItemAtPosition resolves through NewsChildAdapter and
	 * returns its News entry, not an outer row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// 获取新闻
		News news = (News) parent.getItemAtPosition(position);
		
		// 获取新闻的链接
		String url = news.getUrl();
		
		// 判断链接
		if (TextUtils.isEmpty(url))
		{
			// An empty or null link stops here with a toast, and no activity is started.
			Toast.makeText(getContext(), R.string.news_url_null, Toast.LENGTH_LONG).show();
		}
		else
		{
			// 显示新闻内容
			Intent intent = new Intent(getContext(), WebBrowserActivity.class);
			
			// WebBrowserActivity can find these values only under these exact keys; besides the
			// title resource and url, the news_* extras pass the channel title, headline and icon
			// URL.
			intent.putExtra("title_res_key", R.string.detail);
			intent.putExtra("url_key", url);
			
			intent.putExtra("news_key", true);
			intent.putExtra("news_title_key", News.getNewsTitleByChannelId(news.getChannelId()));
			intent.putExtra("news_text_key", news.getTitle());
			intent.putExtra("news_icon_key", news.getIconUrl());
			
			getActivity().startActivity(intent);
		}
	}
	
	private class NewsViewHolder
	{
		ListView listView;
		
		public NewsViewHolder(ListView listView)
		{
			this.listView = listView;
		}
	}
	
	public void setNewses(List<News> newses)
	{
		// Builds a fresh copy, so later edits to the caller's list don't affect this adapter.
		this.newses = new ArrayList<News>();
		
		for (News news : newses)
		{
			this.newses.add(news);
		}
	}
	
	/**
	 * This appends without notifying.
	 */
	public void addNewses(List<News> newses)
	{
		for (News news : newses)
		{
			this.newses.add(news);
		}
	}
	
	/**
	 * Keeps the list it is given by reference rather than copying it. Changes the caller makes to
	 * that list therefore show up here.
	 */
	public static class NewsChildAdapter extends AbstractDedicatedAdapter
	{
		/**
		 * When built by the outer adapter this holds one entry, so getCount returns 1.
		 */
		private List<News> newses;
		private ImageLoader imageLoader;
		
		public NewsChildAdapter(Context context, List<News> newses, ImageLoader imageLoader)
		{
			super(context);
			
			this.newses = newses;
			this.imageLoader = imageLoader;
		}
		
		@Override
		public int getCount()
		{
			return newses.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return newses.get(position);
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
			
			final TextView titleView;
			final ImageView imageView;
			
			// 实例化view
			if (convertView == null)
			{
				view = View.inflate(getContext(), R.layout.item_news_item_list, null);
				
				titleView = (TextView) view.findViewById(R.id.item_news_item_list_title);
				imageView = (ImageView) view.findViewById(R.id.item_news_item_list_image);
				
				view.setTag(new ViewHolder(titleView, imageView));
			}
			else
			{
				view = convertView;
				
				// 优化效率
				ViewHolder holder = (ViewHolder) view.getTag();
				
				titleView = holder.titleView;
				imageView = holder.imageView;
			}
			
			// 清空复用的图片
			imageView.setImageResource(0);
			
			// 赋值
			News news = newses.get(position);
			
			// 显示
			titleView.setText(news.getTitle());
			// displayImage loads asynchronously, so the image is cleared above to keep a recycled
			// row from briefly showing the previous entry's icon.
			imageLoader.displayImage(news.getIconUrl(), imageView);
			
			return view;
		}
		
		private class ViewHolder
		{
			TextView titleView;
			ImageView imageView;
			
			public ViewHolder(TextView titleView, ImageView imageView)
			{
				this.titleView = titleView;
				this.imageView = imageView;
			}
		}
	}
}
