/*
 * Shows a grid of eight tools, each with an icon, a label and a background, and opens
 * WebBrowserActivity for the tapped one. The label is also the lookup key: ToolDao.selectTool
 * returns the Tool whose URL and script go to the browser, with the label as title.
 */
package com.dalvetia.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.drawer.ToolAdapter;
import com.dalvetia.calendar.bean.item.ImageTextBg;
import com.dalvetia.calendar.bean.response.Tool;
import com.dalvetia.calendar.dao.ToolDao;

import zwp.library.app.ZPActionBarActivity;

public class ToolActivity extends ZPActionBarActivity implements AdapterView.OnItemClickListener {

	/**
	 * Array order is grid order, since onItemClick indexes it by position. Each label is also the
	 * key passed to selectTool.
	 */
	private ImageTextBg[] imageTextBgs = {
			new ImageTextBg(R.mipmap.icon_tool_chakuaidi, "查快递", R.drawable.icon_tool2_bg),
			 new ImageTextBg(R.mipmap.icon_tool_chagongjiao, "查公交", R.drawable.icon_tool3_bg),
			 new ImageTextBg(R.mipmap.icon_tool_riqijisuan, "日期计算", R.drawable.icon_tool4_bg),
			 new ImageTextBg(R.mipmap.icon_tool_bazisuanming, "八字算命", R.drawable.icon_tool5_bg),
			 new ImageTextBg(R.mipmap.icon_tool_xingmingceshi, "姓名测试", R.drawable.icon_tool6_bg),
			 new ImageTextBg(R.mipmap.icon_tool_baguazhanbu, "八卦占卜", R.drawable.icon_tool1_bg),
			 new ImageTextBg(R.mipmap.icon_tool_haomajixiong, "号码吉凶", R.drawable.icon_tool2_bg),
			 new ImageTextBg(R.mipmap.icon_tool_xingzuomingli, "星座命理", R.drawable.icon_tool7_bg) };

	private ToolDao toolDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool);
		getZPActionBar().setTitle(R.string.tool);

		GridView toolGrid = (GridView) findViewById(R.id.tool_grid);
		toolGrid.setAdapter(new ToolAdapter(this, imageTextBgs));
		toolGrid.setOnItemClickListener(this);

		// Set after the grid is wired, but taps are dispatched only after onCreate returns, so
		// toolDao is ready by then.
		toolDao = new ToolDao(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Turned into a String because it serves both as the DAO key and as the "title_key" extra.
		String title = imageTextBgs[position].getText().toString();
		Tool tool = toolDao.selectTool(title);

		Intent intent = new Intent(this, WebBrowserActivity.class);
		intent.putExtra("title_key", title);
		intent.putExtra("url_key", tool.getUrl());
		intent.putExtra("js_key", tool.getJs());
		startActivity(intent);
	}
}
