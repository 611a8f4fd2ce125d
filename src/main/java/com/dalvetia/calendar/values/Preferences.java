/*
 * Names the keys in the app's default SharedPreferences file, and reads and writes values there.
 * Each put overload and remove opens its own editor and calls apply(), so every call is a separate
 * write: it shows in memory at once and reaches disk in the background, and consecutive calls are
 * not grouped. A key must be read with the getter for the type it was stored as. Arrays are stored
 * as one '#'-joined string through put(String[]) and read back with getArray.
 */
package com.dalvetia.calendar.values;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

    public static final String USERNAME = "username";
    public static final String NICK_NAME = "nick_name";
    public static final String AVATAR_URL = "avatar_url";
    public static final String GENDER = "gender";
    public static final String REGIST_TYPE = "regist_type";
    public static final String USER_ID = "user_id";
    public static final String CLOUD_DATA = "cloud_data";
    public static final String INSTALL_VERSION = "install_version";
    public static final String FORGOT_USERNAME = "forgot_username";
    public static final String CLOUD_TIME = "cloud_time";
    public static final String LAST_IS_STORE = "last_is_store";
    public static final String PUSH_CLIENTID = "push_clientid";
    public static final String PUSH_DISTRICT = "district";
    public static final String PUSH_NAME = "name";
    public static final String ADDRESS = "address";
    public static final String CARDS = "cards";

    public static final String WEATHER_REMIND_TIME = "weather_remind_time";
    public static final String FESTIVAL_ALERT_TIME = "festival_alert_time";
    public static final String CLOCK_TIME = "clock_time";

    public static final String FESTIVAL_ALARM_ID = "festival_alarm_id";
    public static final String WEATHER_ALARM_ID = "weather_alarm_id";
    public static final String LUNAR_ALARM_ID = "lunar_alarm_id";
    public static final String CLOCK_ID = "clock_id";

    /**
     * These two texts end in '_', like UPDATE_INSTALL; a key formed by adding a suffix to one of
     * them is a different entry from the bare text.
     */
    public static final String APPWIDGET_ALPHA = "appwidget_alpha_";
    public static final String APPWIDGET_STYLE = "appwidget_style_";
    public static final String APPWIDGET_SELECT_DATE = "appwidget_select_date";
    public static final String APPWIDGET_NOT_SHOW_ALERT = "appwidget_not_show_alert";

    public static final String LOCATION_NAME = "location_name";
    public static final String LOCATION_DISTRICT = "location_district";
    public static final String NOTIFICATION_WEATHER = "notification_weather";
    public static final String NOTIFICATION_LUNAR = "notification_lunar";

    public static final String WEATHER_REMIND = "weather_remind";
    public static final String WEATHER_UPDATE_FREQUENCY = "weather_update_frequency";
    public static final String FESTIVAL_ALERT = "festival_alert";
    public static final String CLOCK_CLOSE = "clock_close";
    public static final String SUNDAY_FIRST = "sunday_first";
    public static final String DIARY_LOCATION_SHOW = "diary_location_show";
    public static final String HIGHLIGHT_FIRST = "highlight_first";
    public static final String HIGHLIGHT_VOICE = "highlight_voice";
    /**
     * The stored key text is "ringtong_", which does not match the constant name; changing the
     * literal would leave values saved under the old key unread.
     */
    public static final String RINGTONE_TYPE = "ringtong_type";
    public static final String RINGTONE_POSITION = "ringtong_position";
    public static final String EVENT_MANAGER_ORDER = "event_manager_order";
    public static final String UPDATE_INSTALL = "update_install_";
    public static final String VERSION_CANCEL_TIME = "version_cancel_time";

    /**
     * The key text starts with "yn_" while its neighbours start with "yh_"; as with any key here,
     * editing the literal orphans data already saved under it.
     */
    public static final String YH_TRADE_USER_INFO = "yn_trade_user_info";
    public static final String YH_TRADE_CLOSE_TIME = "yh_trade_close_time";
    public static final String YH_GUIDE = "yh_guide";

    public static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A long and an int are stored as different typed entries, so reading a key stored by this
     * overload with getInt throws ClassCastException.
     */
    public static void put(Context context, String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void put(Context context, String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void put(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    // Stored as a single '#'-joined string
    public static void put(Context context, String key, String[] array) {
        // Appends '#' after each element, then drops the last one: {"a","b"} builds "a#b#" and
        // stores "a#b". The array must be non-null, and an element that contains '#' comes back
        // from getArray as several elements.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        StringBuilder param = new StringBuilder();
        for (String s : array) {
            param.append(s).append("#");
        }
        // Skips the trim for an empty array, where the builder is empty and deleting at index -1
        // would throw; "" is stored instead.
        if (param.length() > 0) {
            param.deleteCharAt(param.length() - 1);
        }
        editor.putString(key, param.toString());
        editor.apply();
    }

    public static String[] getArray(Context context, String key) {
        String param = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        // Null means the key is absent or was removed. This differs from an empty array, which is
        // returned for a stored empty string.
        if (param == null) {
            return null;
        }
        // "".split("#") would yield one empty element, which is why the empty case is checked
        // first. split also drops trailing empty parts, so {"a",""} is stored as "a#" and reads
        // back as {"a"}.
        return param.isEmpty() ? new String[0] : param.split("#");
    }

    /**
     * After removal, getArray returns null for this key.
     */
    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(key);
        editor.apply();
    }

}
