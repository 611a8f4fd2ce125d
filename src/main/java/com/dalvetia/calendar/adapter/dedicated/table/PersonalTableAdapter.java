/*
 * Fills the personal profile table from values cached in the default shared preferences. Section 0
 * holds the avatar and account name, section 1 the nickname, gender and address, and later
 * sections a sync count and time. resetData copies the preferences into fields at construction and
 * on every notifyDataSetChanged, so getRowView and the getters read the last loaded copy. The
 * shared ImageLoader singleton loads the avatar, and clearCache drops that URL's image from memory
 * and disk.
 */
package com.dalvetia.calendar.adapter.dedicated.table;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.dalvetia.calendar.R;
import com.dalvetia.calendar.activity.PersonalActivity;
import com.dalvetia.calendar.adapter.dedicated.AbstractDedicatedTableAdapter;
import com.dalvetia.calendar.bean.request.Personal;
import com.dalvetia.calendar.values.Urls;

/**
 * <p>
 * 个人中心表格适配器
 */
public class PersonalTableAdapter extends AbstractDedicatedTableAdapter<PersonalActivity> {

    private String avatarUrl;
    private String username;
    private String registType;
    private String nickName;
    private String gender;
    private String address;

    private String cloudData;
    private String cloudTime;

    /**
     * Title string resource ids per section and row. Its shape sets the counts, while getRowView
     * maps fields to fixed section and row positions.
     */
    private int personalses[][];

    private ImageLoader imageLoader;

    public PersonalTableAdapter(PersonalActivity ctx, int[][] personalses) {
        super(ctx);
        this.personalses = personalses;
        resetData();

        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so it is configured with disk and memory caching
        // by default only if nothing else initialised it first.
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getContext())
                    .defaultDisplayImageOptions(options)
                    .build();
            imageLoader.init(configuration);
        }
    }

    @Override
    public int getSectionCount() {
        return personalses.length;
    }

    @Override
    public int getRowCount(int section) {
        return personalses[section].length;
    }

    @Override
    public View getRowView(int section, int row, View convertView, ViewGroup parent) {
        TextView titleView;
        TextView textView;
        TextView subtextView = null;
        ImageView iconView;
        // A fresh view is inflated on every call and convertView is ignored. Rows use three
        // different layouts, so reusing a row without checking its layout could bind to views it
        // lacks.
        if (section == 0 && row == 0) {
            convertView = View.inflate(getContext(), R.layout.item_table_icon_layout, null);
            titleView = (TextView) convertView.findViewById(R.id.item_table_title);
            iconView = (ImageView) convertView.findViewById(R.id.item_table_icon);
            textView = null;
        } else if (section == 0 && row > 0 || section == 1) {
            convertView = View.inflate(getContext(), R.layout.item_table_text_layout, null);
            titleView = (TextView) convertView.findViewById(R.id.item_table_title);
            textView = (TextView) convertView.findViewById(R.id.item_table_text);
            iconView = null;
        } else {
            convertView = View.inflate(getContext(), R.layout.item_table_subtext_layout, null);
            titleView = (TextView) convertView.findViewById(R.id.item_table_title);
            textView = (TextView) convertView.findViewById(R.id.item_table_text);
            subtextView = (TextView) convertView.findViewById(R.id.item_table_subtext);
            iconView = null;
        }
        titleView.setText(personalses[section][row]);
        switch (section) {
            case 0:
                switch (row) {
                    case 0:
                        // The default avatar is set first so it shows while the loader fetches
                        // avatarUrl.
                        iconView.setImageResource(R.mipmap.icon_avatar_default);
                        imageLoader.displayImage(avatarUrl, iconView);
                        break;
                    case 1:
                        textView.setText(username);
                        break;
                }
                break;
            case 1:
                switch (row) {
                    case 0:
                        textView.setText(nickName);
                        break;
                    case 1:
                        textView.setText(gender);
                        break;
                    case 2:
                        textView.setText(address);
                        break;
                }
                break;
            // Every row of section 2 shows the same count and time.
            case 2:
                textView.setText(cloudData);
                subtextView.setText(cloudTime);
                break;
        }
        return convertView;
    }

    private void resetData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        /**
         * 获取头像链接
         */
        avatarUrl = preferences.getString("avatar_url", Urls.AVATAR.replace("userid", preferences.getString("user_id", "")));
        /**
         * 获取注册类型, 拼接用户名
         */
        registType = preferences.getString("regist_type", "email");
        // A missing type counts as email. Email and phone accounts read the stored username, which
        // may be null. Any other type gets a fixed label, so its username is never null.
        switch (registType) {
            case "email":
            case "phone":
                username = preferences.getString("username", null);
                break;
            default:
                username = "第三方登录";
                break;
        }
        nickName = preferences.getString("nick_name", null);
        gender = preferences.getString("gender", null);
        address = preferences.getString("address", null);

        /**
         * 未填昵称的根据用户名简单生成昵称
         */
        if (username != null && (nickName == null || nickName.length() == 0)) {
            // This runs only when no nickname is stored or it is empty. A name over 10 characters
            // keeps its first 7 and gains three asterisks, so "abcdefghijk" (11) becomes
            // "abcdefg***". Shorter names are used whole, which means a third-party account gets
            // the fixed label as its nickname.
            if (username.length() > 10) {
                nickName = username.substring(0, 7) + "***";
            } else {
                nickName = username;
            }
        }

        // A stored count of 12 becomes "12条", and 0 is used when none is saved. The time follows a
        // fixed label and is empty if none is stored.
        cloudData = preferences.getInt("cloud_data", 0) + "条";
        cloudTime = "上次同步时间: " + preferences.getString("cloud_time", "");
    }

    @Override
    public void notifyDataSetChanged() {
        // Preferences are reloaded before the base call so that the redraw which follows reads the
        // new values.
        resetData();
        super.notifyDataSetChanged();
    }

    public void clearCache() {
        // Removes the avatar entry from both caches, so the next displayImage for this URL cannot
        // be served from a cached copy.
        MemoryCacheUtils.removeFromCache(avatarUrl, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(avatarUrl, imageLoader.getDiskCache());
    }

    public String getUsername() {
        return username;
    }

    public String getRegistType() {
        return registType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }

    public Personal getPersonal() {
        // Builds a new Personal on each call from the current fields. Username and registType are
        // not part of it.
        return new Personal(nickName, gender, address, avatarUrl);
    }
}
