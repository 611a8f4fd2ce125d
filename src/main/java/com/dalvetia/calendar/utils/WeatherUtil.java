/*
 * Maps weather text to two-digit codes, and codes to icon resource ids and background URLs. It
 * also maps an AQI value to one of seven levels; each level indexes parallel tables of icons,
 * backgrounds, colours and health texts. The code table is filled once in a static block from
 * TYPES. Icons are looked up by name at runtime, so a missing drawable gives 0 instead of a build
 * error.
 */
package com.dalvetia.calendar.utils;

import android.content.Context;

import com.dalvetia.calendar.R;
import com.dalvetia.calendar.values.Urls;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 天气工具：天气现象与编码、图标、背景，空气质量等级
 */
public class WeatherUtil {

    /**
     * 天气现象编码（国家标准的天气现象代码），图标 zz_/zzs_/zzw_ + 编码
     */
    private static final String[] TYPES = {"晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹", "雨夹雪", "小雨", "中雨",
            "大雨", "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪", "中雪", "大雪", "暴雪", "雾", "冻雨", "沙尘暴", "小到中雨",
            "中到大雨", "大到暴雨", "暴雨到大暴雨", "大暴雨到特大暴雨", "小到中雪", "中到大雪", "大到暴雪", "浮尘", "扬沙",
            "强沙尘暴"};
    /**
     * Filled only in the static initializer below and never changed afterwards.
     */
    private static final Map<String, String> CODES = new HashMap<>();

    static {
        for (int i = 0; i < TYPES.length; i++) {
            // Codes are array indexes padded to two digits: 晴 at index 0 gives 00, and 阵雪 at index
            // 13 gives 13. Inserting or reordering entries in TYPES shifts every later code and
            // the icon names built from them.
            CODES.put(TYPES[i], i < 10 ? "0" + i : "" + i);
        }
        // 霾 lies outside the index sequence with code 53, so it is added after the loop instead of
        // being placed in TYPES.
        CODES.put("霾", "53");
    }

    /**
     * 晴、多云、阵雨、阵雪 have separate day ("d") and night ("n") art.
     */
    private static final List<String> DAY_NIGHT_CODES = Arrays.asList("00", "01", "03", "13");

    /**
     * 天气现象 → 编码，如 "晴" → "00"。An unknown type gives "", for which no icon exists.
     */
    public static String weatherToCode(String type) {
        String code = CODES.get(type);
        return code != null ? code : "";
    }

    public static int getWeatherIcon(Context context, String code, String dOrN) {
        return getIcon(context, "zz_", code, dOrN);
    }

    /**
     * Same lookup as getWeatherIcon but with the zzw_ prefix. It returns 0 when the code has no
     * widget icon.
     */
    public static int getWidgetWeatherIcon(Context context, String code, String dOrN) {
        return getIcon(context, "zzw_", code, dOrN);
    }

    /**
     * The small icon drawn in calendar cells.
     */
    public static int getSmallWeatherIcon(Context context, String code, String dOrN) {
        return getIcon(context, "zzs_", code, dOrN);
    }

    /**
     * mipmap id, or 0 when there is no icon for the code.
     */
    private static int getIcon(Context context, String prefix, String code, String dOrN) {
        // Only the four codes in DAY_NIGHT_CODES get the dOrN part. With prefix zz_, code 00 and
        // dOrN d give zz_d00, while code 07 gives zz_07 whatever dOrN is. An empty code gives just
        // the prefix.
        String name = DAY_NIGHT_CODES.contains(code) ? prefix + dOrN + code : prefix + code;
        // getIdentifier looks the name up among the mipmap resources at runtime and returns 0 when
        // nothing matches.
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    /**
     * 背景图片地址，如 .../weather/d00.jpg
     */
    public static String getWeatherBg(String code, String dOrN) {
        // Unlike getIcon, dOrN is always prepended here, whatever the code, so code 07 at night
        // gives n07.jpg.
        return Urls.WEATHER_BG + dOrN + code + ".jpg";
    }

    /**
     * 指数名称 → 图标，无对应图标时为 0
     */
    public static int getWeatherIndex(String name) {
        // The prefixes are checked in order and do not overlap, so a longer name such as 紫外线强度
        // still matches its icon. An unmatched name gives 0.
        if (name == null) return 0;
        if (name.startsWith("晨练")) return R.mipmap.icon_weather_chenlian;
        if (name.startsWith("穿衣")) return R.mipmap.icon_weather_chuanyi;
        if (name.startsWith("感冒")) return R.mipmap.icon_weather_ganmao;
        if (name.startsWith("晾晒")) return R.mipmap.icon_weather_liangshai;
        if (name.startsWith("旅游")) return R.mipmap.icon_weather_lvyou;
        if (name.startsWith("舒适")) return R.mipmap.icon_weather_shushi;
        if (name.startsWith("洗车")) return R.mipmap.icon_weather_xiche;
        if (name.startsWith("运动")) return R.mipmap.icon_weather_yundong;
        if (name.startsWith("雨伞")) return R.mipmap.icon_weather_yushan;
        if (name.startsWith("紫外线")) return R.mipmap.icon_weather_ziwaixian;
        return 0;
    }

    /**
     * 空气质量等级 1~7：优 0-50、良 51-100、轻度 101-150、中度 151-200、重度 201-300、严重 301-500、500 以上
     */
    private static int getAqiLevel(int aqi) {
        // The thresholds are inclusive upper bounds: 50 is level 1, 51 is level 2, 300 is level 5,
        // and 501 is level 7. Negative values fall into level 1.
        if (aqi <= 50) return 1;
        if (aqi <= 100) return 2;
        if (aqi <= 150) return 3;
        if (aqi <= 200) return 4;
        if (aqi <= 300) return 5;
        if (aqi <= 500) return 6;
        return 7;
    }

    public static int getAqiIcon(int aqi) {
        // Level minus one indexes a seven-entry array, so levels 1 to 7 pick aqi1 to aqi7. Every
        // table here must keep seven entries in level order.
        return new int[]{R.mipmap.icon_weather_aqi1, R.mipmap.icon_weather_aqi2, R.mipmap.icon_weather_aqi3,
                R.mipmap.icon_weather_aqi4, R.mipmap.icon_weather_aqi5, R.mipmap.icon_weather_aqi6,
                R.mipmap.icon_weather_aqi7}[getAqiLevel(aqi) - 1];
    }

    public static int getAqiBg(int aqi) {
        // Same level lookup as getAqiIcon. For example, aqi 120 is level 3 and gives
        // weather_aqi3_bg.
        return new int[]{R.drawable.weather_aqi1_bg, R.drawable.weather_aqi2_bg, R.drawable.weather_aqi3_bg,
                R.drawable.weather_aqi4_bg, R.drawable.weather_aqi5_bg, R.drawable.weather_aqi6_bg,
                R.drawable.weather_aqi7_bg}[getAqiLevel(aqi) - 1];
    }

    public static int getAqiColor(int aqi) {
        // Returns a colour resource id, not a resolved colour, so callers still have to resolve it
        // through Resources.
        return new int[]{R.color.weather_aqi1, R.color.weather_aqi2, R.color.weather_aqi3, R.color.weather_aqi4,
                R.color.weather_aqi5, R.color.weather_aqi6, R.color.weather_aqi7}[getAqiLevel(aqi) - 1];
    }

    /**
     * Indexed by level minus one. The last two entries are identical, so levels 6 and 7 show the
     * same text.
     */
    private static final String[] HEALTH_RELATIONSHIPS = {
            "空气质量令人满意，基本无空气污染",
            "空气质量可接受，但某些污染物可能对极少数异常敏感人群健康有较弱影响",
            "易感人群症状有轻度加剧，健康人群出现刺激症状",
            "进一步加剧易感人群症状，可能对健康人群心脏、呼吸系统有影响",
            "心脏病和肺病患者症状显著加剧，运动耐受力降低，健康人群普遍出现症状",
            "健康人群运动耐受力降低，有明显强烈症状，提前出现某些疾病",
            "健康人群运动耐受力降低，有明显强烈症状，提前出现某些疾病"
    };

    /**
     * Seven entries in the same level order as HEALTH_RELATIONSHIPS; the last two are likewise
     * identical.
     */
    private static final String[] HEALTH_ADVICES = {
            "各类人群可正常活动",
            "极少数异常敏感人群应减少户外活动",
            "儿童、老年人及心脏病、呼吸系统疾病患者应减少长时间、高强度的户外锻炼",
            "儿童、老年人及心脏病、呼吸系统疾病患者避免长时间、高强度的户外锻炼，一般人群适量减少户外运动",
            "儿童、老年人和心脏病、肺病患者应停留在室内，停止户外运动，一般人群减少户外运动",
            "儿童、老年人和病人应当留在室内，避免体力消耗，一般人群应避免户外活动",
            "儿童、老年人和病人应当留在室内，避免体力消耗，一般人群应避免户外活动"
    };

    public static String getAqiHealthRelationship(int aqi) {
        return HEALTH_RELATIONSHIPS[getAqiLevel(aqi) - 1];
    }

    public static String getAqiHealthAdvice(int aqi) {
        return HEALTH_ADVICES[getAqiLevel(aqi) - 1];
    }
}
