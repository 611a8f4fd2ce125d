package com.dalvetia.calendar.values;

/**
 * Hosts come from Java system properties, read once when this class loads, so a run or a test sets them
 * before any app class that uses Urls is loaded (-D on the command line, or System.setProperty first thing):
 * calendar.host  - the app's API host, without trailing "/" (default http://203.0.113.10);
 * calendar.files - one host standing for the file hosts, the weather feed and the BOS endpoint
 *                  (default: each keeps the address the code gives).
 */
public class Urls {

    private static final String FILES = System.getProperty("calendar.files");

    private static String files(String host) {
        return FILES == null ? host : FILES + "/";
    }

    public static final String HOST = System.getProperty("calendar.host", "http://203.0.113.10") + "/";

    public static final String API = HOST + "api/";
    public static final String DEVICE = API + "device2";
    public static final String YZM = API + "yzm";
    public static final String USER = API + "user";
    public static final String ANDROID = API + "android";
    public static final String NOTE = API + "note";
    public static final String ALARM = API + "alarm";
    public static final String EVENT = API + "event";
    public static final String BACKLOG = API + "backlog";
    public static final String REMIND = API + "remind";
    public static final String COLLECTION = API + "collection";
    public static final String NEWS = API + "news2";
    public static final String HOLIDAY = API + "holiday";
    public static final String TOOL = API + "tool";
    public static final String JEST = API + "jest";
    public static final String AQI = API + "aqi";
    public static final String AREA = API + "area";
    public static final String AREAID = API + "areaid";
    public static final String FEEDBACK = API + "feedback";
    public static final String PROBLEM = API + "problem";
    public static final String WEATHER = API + "weather";
    public static final String ADVERTISEMENT = API + "advertisement";
    public static final String SKIN = API + "skin";
    public static final String NEWS_CHANNEL = API + "news_channel";
    public static final String PICTURE = API + "picture";
    public static final String SPECIAL_DAY = API + "special_day";
    public static final String PUSH_WEATHER = API + "push_weather";
    public static final String PERSONAL = API + "personal";
    public static final String DIARY = API + "diary";

    public static final String BCEBOS = files("http://files.example/");
    public static final String BOS_ENDPOINT = files("http://bj.bcebos.com/");

    public static final String AVATAR = BCEBOS + "avatar/userid.jpeg";
    public static final String WEATHER_BG = BCEBOS + "weather/";

    public static final String SKIN_APK = BCEBOS + "skin/";

    private static final String ZXF = files("http://horoscope.example/") + "appclient/web_calculate.php?sn=";
    public static final String ZXF1 = ZXF + "LifeFate&id=21";
    public static final String ZXF2 = ZXF + "Lover&id=21";
    public static final String ZXF3 = ZXF + "LuckYear&id=21";
    public static final String ZXF4 = ZXF + "Purple&id=21";

    public static final String ETOUCH_WEATHER = files("http://wthrcdn.etouch.cn/") + "WeatherApi?citykey=";

}
