/*
 * Works out the distribution channel name and reads the device's WLAN hardware address. getChannel
 * checks the value cached in default preferences first, then scans the installed APK for a
 * META-INF entry, and falls back to a string resource. Only a channel found in the APK is written
 * back to preferences, so the scan runs once per install and the fallback is never stored.
 */
package com.dalvetia.calendar.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dalvetia.calendar.R;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    private static final String CHANNEL_KEY = "cztchannel";

    /**
     * Returns the cached value, then the APK value, then the R.string.umeng_default resource, and
     * never returns empty.
     */
    public String getChannel(Context context) {
        String channel = getChannelBySharedPreferences(context);

        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        channel = getChannelFromApk(context, CHANNEL_KEY);
        if (!TextUtils.isEmpty(channel)) {
            saveChannelBySharedPreferences(context, channel);
            return channel;
        }
        return context.getString(R.string.umeng_default);
    }

    private String getChannelBySharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CHANNEL_KEY, "");
    }

    private static void saveChannelBySharedPreferences(Context context, String channel) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(CHANNEL_KEY, channel);
        // commit writes synchronously, so the cache is on disk before the method returns.
        editor.commit();
    }

    /**
     * Takes the first entry whose name starts with "META-INF/" plus the key, and returns
     * everything after its first underscore.
     */
    private static String getChannelFromApk(Context context, String channelKey) {

        String ret = "";
        ZipFile zipfile = null;
        String META_INF = "META-INF/" + channelKey;
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(META_INF)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The archive is closed even when reading fails, and a failed close is only logged.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // For an entry named "META-INF/cztchannel_a_b" the first part is "META-INF/cztchannel", so
        // "a_b" is returned; with no entry or no underscore the result is empty.
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            return ret.substring(split[0].length() + 1);
        }

        return "";
    }

    /**
     * Reads the address from the "wlan0" interface when one exists, otherwise from the WifiManager
     * connection info.
     */
    public static String getMacAddr(Context context) {
        String macAddress = "";
        StringBuffer buf = new StringBuffer();
        NetworkInterface networkInterface = null;
        try {
            networkInterface = NetworkInterface.getByName("wlan0");
            if (networkInterface == null) {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                macAddress = wifiInfo.getMacAddress();
            } else {
                byte[] addr = networkInterface.getHardwareAddress();
                // A null or one-byte address leaves the result empty; otherwise the bytes are
                // joined as two-digit lowercase hex pairs separated by colons.
                if (addr != null && addr.length > 1) {
                    for (int i = 0; i < addr.length; i++) {
                        if (i == addr.length - 1) {
                            buf.append(parseByte(addr[i]));
                        } else {
                            buf.append(parseByte(addr[i])).append(":");
                        }
                    }
                    macAddress = buf.toString();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            macAddress = "";
        }

        // The WifiManager path can yield null, so null is turned into an empty string here.
        return macAddress != null ? macAddress : "";
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff"; padding with "00"
     * and keeping the last two characters gives "ff", and 10 gives "0a".
     */
    private static String parseByte(byte b) {
        String s = "00" + Integer.toHexString(b);
        return s.substring(s.length() - 2);
    }
}
