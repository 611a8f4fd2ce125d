/*
 * Builds a horizontal list of skin colours. Index 0 is a built-in default, followed by one entry
 * per skin from SkinDao, and the entry whose package matches the stored plugin package name is
 * marked. Tapping index 0 removes any skin. Tapping another entry loads that skin's file from the
 * cache directory through SkinManager. Both paths reach MyApplication.notifySkinChange, which for
 * a loaded skin runs only in the onComplete callback.
 */
package com.dalvetia.calendar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.adapter.dedicated.setting.SettingSkinListAdapter;
import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.bean.response.Skin;
import com.dalvetia.calendar.dao.SkinDao;
import com.dalvetia.calendar.utils.StorageUtil;
import com.zhy.changeskin.SkinManager;
import com.zhy.changeskin.callback.ISkinChangingCallback;
import com.zhy.changeskin.utils.PrefUtils;

import java.io.File;
import java.util.List;

import zwp.library.app.ZPActionBarActivity;
import zwp.library.widget.HorizontalListView;

public class SettingSkinActivity extends ZPActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_skin);
		getZPActionBar().setTitle(R.string.setting_skin);

		HorizontalListView skinList = (HorizontalListView) findViewById(R.id.setting_skin_list);

		String pluginPkgName = new PrefUtils(this).getPluginPkgName();

		final List<Skin> skins = new SkinDao(this).selectSkin();

		// One extra slot because position 0 is the default skin, so list position p maps to
		// skins.get(p - 1); with 3 stored skins, colors has 4 entries.
		String[] colors = new String[skins.size() + 1];

		// Stays 0, the default, when no skin's package matches; if several match, the last one
		// wins.
		int checkedIndex = 0;

		colors[0] = "#1f9bf1";

		for (int i = 1; i <= skins.size(); i++) {
			Skin skin = skins.get(i - 1);
			colors[i] = skin.getColor();

			if (pluginPkgName.equals(skin.getPackageName())) {
				checkedIndex = i;
			}
		}

		final SettingSkinListAdapter adapter = new SettingSkinListAdapter(this, colors, checkedIndex);
		skinList.setAdapter(adapter);
		skinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int previous = adapter.getCheckedIndex();
				// The check mark moves before the change is attempted; previous is kept so the
				// mark can be put back if changeSkin throws a NullPointerException.
				adapter.setCheckedIndex(position);
				if (position == 0) {
					SkinManager.getInstance().removeAnySkin();
					MyApplication.sharedApplication().notifySkinChange();
				} else {
					Skin skin = skins.get(position - 1);
					String string = skin.getName();
					File directory = StorageUtil.getCacheDirectory(SettingSkinActivity.this);
					// The skin file sits in the cache directory under the skin's name, for example
					// a name "blue" gives cacheDir/blue.
					File file = new File(directory, string);

					try {
						SkinManager.getInstance().changeSkin(file.toString(), skin.getPackageName(), new ISkinChangingCallback() {

							public void onStart() {
							}

							public void onError(Exception e) {
							}

							public void onComplete() {
								MyApplication.sharedApplication().notifySkinChange();
							}
						});
					} catch (NullPointerException ex) {
						ex.printStackTrace();
						adapter.setCheckedIndex(previous);
					}

				}
			}
		});
	}
}
