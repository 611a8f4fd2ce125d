/*
 * Parses a weather JSON string into current conditions, sunrise and sunset times, a forecast list,
 * a ZhiShu list, an optional Alarm and optional Environment data. In generate() it then derives
 * display state from the current clock. The constructor reads top-level name, district and aqi
 * plus the nested resp object. Forecast and ZhiShu each have a static parser that builds a list
 * from a JSON array, while Alarm and Environment are built from one object each. A JSONException
 * stops parsing and is only printed, and callers must run generate() before reading now,
 * updateTimeHourBefore, dOrN, type or sun.
 */
package com.dalvetia.calendar.bean.response;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weather {

    private String name; // 所属社区或乡镇
    private String district; // 所属区县

    private String updateTime; // 天气更新时间
    private String city; // 城市
    private int wenDu; // 实时温度
    private String fengLi; // 风力
    private String fengXiang; // 风向
    private String shiDu; // 湿度

    // 日出时间、日落时间（第二组在夜晚显示日出时使用）
    private String sunrise1;
    private String sunset1;
    private String sunrise2;
    private String sunset2;

    private Forecast yesterday;
    /**
     * Initialised empty so that generate's size check works even when parsing throws before the
     * forecast line is reached.
     */
    private List<Forecast> forecasts = new ArrayList<>();
    private List<ZhiShu> zhiShus = new ArrayList<>();
    /**
     * alarm and environment stay null unless their keys are present and their constructors are
     * reached.
     */
    private Alarm alarm;
    private Environment environment;

    /**
     * Set only by generate(); null before it runs or when it returns early.
     */
    private Calendar now;
    /**
     * Whole hours between now and the update hour, never negative; computed in generate().
     */
    private int updateTimeHourBefore;
    private String dOrN; // 当前日夜
    private String type; // 当前天气
    /**
     * Label text built by generate, e.g. "日落 18:40" by day or "日出" plus sunrise2 at night.
     */
    private String sun;

    /**
     * jsonStr must be JSON object text; invalid text throws at once and leaves every field at its
     * default.
     */
    public Weather(String jsonStr) {
        try {
            // Any JSONException, e.g. a missing key inside resp, skips every later assignment;
            // fields read earlier keep their values.
            JSONObject jsonObj = new JSONObject(jsonStr);
            // name and district are optional and stay null when absent.
            if (jsonObj.has("name")) {
                name = jsonObj.getString("name");
            }
            if (jsonObj.has("district")) {
                district = jsonObj.getString("district");
            }
            // resp is required; without it nothing below is parsed and updateTime stays null, so
            // generate later returns early.
            JSONObject respJsonObj = jsonObj.getJSONObject("resp");

            updateTime = respJsonObj.getString("updatetime");
            city = respJsonObj.getString("city");
            // getInt also accepts a numeric string such as "25"; a non-numeric value throws and
            // ends parsing here.
            wenDu = respJsonObj.getInt("wendu");
            fengLi = respJsonObj.getString("fengli");
            fengXiang = respJsonObj.getString("fengxiang");
            shiDu = respJsonObj.getString("shidu");

            sunrise1 = respJsonObj.getString("sunrise_1");
            sunset1 = respJsonObj.getString("sunset_1");
            sunrise2 = respJsonObj.getString("sunrise_2");
            sunset2 = respJsonObj.getString("sunset_2");
            // Empty second-group times fall back to the first group, so the night label built in
            // generate never shows a blank sunrise time when sunrise1 exists.
            if (TextUtils.isEmpty(sunrise2)) {
                sunrise2 = sunrise1;
            }
            if (TextUtils.isEmpty(sunset2)) {
                sunset2 = sunset1;
            }

            // yesterday is optional and stays null when absent.
            if (respJsonObj.has("yesterday")) {
                yesterday = new Forecast(respJsonObj.getJSONObject("yesterday"));
            }
            // forecast and zhishus are required containers here. Their parsers catch their own
            // errors and return whatever entries were built, possibly an empty list.
            forecasts = Forecast.parser(respJsonObj.getJSONObject("forecast"));
            zhiShus = ZhiShu.parser(respJsonObj.getJSONObject("zhishus"));
            if (respJsonObj.has("alarm")) {
                // Several alarms come as an array; the first is kept.
                JSONArray alarms = respJsonObj.optJSONArray("alarm");
                // optJSONArray returns null when alarm is a single object, so that case falls back
                // to getJSONObject. An empty array makes getJSONObject(0) throw and leaves alarm
                // null.
                alarm = new Alarm(alarms != null ? alarms.getJSONObject(0) : respJsonObj.getJSONObject("alarm"));
            }
            // aqi is read from the top level beside resp, not from inside resp, and is optional.
            if (jsonObj.has("aqi")) {
                environment = new Environment(jsonObj.getJSONObject("aqi"));
            }

        } catch (JSONException e) {
            // Errors are only printed; the object is still constructed with whatever was parsed
            // before the failure.
            e.printStackTrace();
        }
    }

    public void generate() {
        // Returns without setting anything when the update time or forecasts are missing, leaving
        // now, dOrN, type and sun null and updateTimeHourBefore at 0.
        if (updateTime == null) return;
        if (forecasts.size() == 0) return;
        now = Calendar.getInstance();
        // Takes the text before the first colon, e.g. "14:30" gives 14; a non-numeric value there
        // throws NumberFormatException.
        int hour = Integer.valueOf(updateTime.split(":")[0]);
        // Example: now 16:05 and update hour 14 give 2; only hours are compared, minutes are
        // ignored.
        updateTimeHourBefore = now.get(Calendar.HOUR_OF_DAY) - hour;
        // An update from late yesterday viewed after midnight gives a negative value, e.g. hour 23
        // at 01:00 gives -22, which is clamped to 0.
        if (updateTimeHourBefore <= 0) updateTimeHourBefore = 0;

        // sunrise1 must have the "H:M" form; it is split twice to get hours and minutes, and a
        // value without a colon throws ArrayIndexOutOfBoundsException.
        int hours = Integer.valueOf(sunrise1.split(":")[0]);
        int minutes = Integer.valueOf(sunrise1.split(":")[1]);
        // getInstance gives today's date and the current seconds and milliseconds; only hour and
        // minute are overwritten, so the comparisons are against today's sunrise and sunset.
        Calendar sunrise1Time = Calendar.getInstance();
        sunrise1Time.set(Calendar.HOUR_OF_DAY, hours);
        sunrise1Time.set(Calendar.MINUTE, minutes);

        hours = Integer.valueOf(sunset1.split(":")[0]);
        minutes = Integer.valueOf(sunset1.split(":")[1]);
        Calendar sunset1Time = Calendar.getInstance();
        sunset1Time.set(Calendar.HOUR_OF_DAY, hours);
        sunset1Time.set(Calendar.MINUTE, minutes);

        // Only the first forecast entry decides the weather type.
        Forecast forecast = forecasts.get(0);
        // !after also counts the instant equal to sunrise as night. Example with sunrise 06:10 and
        // sunset 18:40: at 05:00 this branch gives "n", the day type and "日出 " plus sunrise2.
        if (!now.after(sunrise1Time)) { // 在日出之前
            dOrN = "n";
            type = forecast.getDayType();
            sun = "日出 " + sunrise2;
        } else if (now.after(sunrise1Time) && now.before(sunset1Time)) { // 在日出之后到日落之前
            dOrN = "d";
            type = forecast.getDayType();
            sun = "日落 " + sunset1;
        } else { // 日落之后
            dOrN = "n";
            type = forecast.getNightType();
            sun = "日出 " + sunrise2;
        }
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getCity() {
        return city;
    }

    public int getWenDu() {
        return wenDu;
    }

    public String getFengLi() {
        return fengLi;
    }

    public String getFengXiang() {
        return fengXiang;
    }

    public String getShiDu() {
        return shiDu;
    }

    public String getSunrise1() {
        return sunrise1;
    }

    public String getSunset1() {
        return sunset1;
    }

    public String getSunrise2() {
        return sunrise2;
    }

    public String getSunset2() {
        return sunset2;
    }

    public Forecast getYesterday() {
        return yesterday;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public List<ZhiShu> getZhiShus() {
        return zhiShus;
    }

    public Alarm getAlarm() {
        return alarm;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Calendar getNow() {
        return now;
    }

    public int getUpdateTimeHourBefore() {
        return updateTimeHourBefore;
    }

    public String getdOrN() {
        return dOrN;
    }

    public String getType() {
        return type;
    }

    public String getSun() {
        return sun;
    }

    @Override
    public String toString() {
        return "Weather{" +
                "name='" + name + '\'' +
                ", district='" + district + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", city='" + city + '\'' +
                ", wenDu=" + wenDu +
                ", fengLi='" + fengLi + '\'' +
                ", fengXiang='" + fengXiang + '\'' +
                ", shiDu='" + shiDu + '\'' +
                ", sunrise1='" + sunrise1 + '\'' +
                ", sunset1='" + sunset1 + '\'' +
                ", sunrise2='" + sunrise2 + '\'' +
                ", sunset2='" + sunset2 + '\'' +
                ", yesterday=" + yesterday +
                ", forecasts=" + forecasts +
                ", zhiShus=" + zhiShus +
                ", alarm=" + alarm +
                ", environment=" + environment +
                ", now=" + now +
                ", updateTimeHourBefore=" + updateTimeHourBefore +
                ", dOrN='" + dOrN + '\'' +
                ", type='" + type + '\'' +
                ", sun='" + sun + '\'' +
                '}';
    }

    /**
     * 天气预报
     */
    public static class Forecast {
        private String date;

        private String dayType;
        private String dayFengLi;
        private String dayFengXiang;

        private String nightType;
        private String nightFengLi;
        private String nightFengXiang;

        /**
         * high and low are kept as the raw strings from the response, not as numbers.
         */
        private String high;
        private String low;

        /**
         * Each field is read from its plain key when present, otherwise from the _1-suffixed key,
         * so both response shapes parse. Inside day_1 and night_1 the keys become type_1, fl_1 and
         * fx_1.
         */
        public Forecast(JSONObject jsonObj) {
            try {
                if (jsonObj.has("date")) {
                    date = jsonObj.getString("date");
                } else {
                    date = jsonObj.getString("date_1");
                }
                if (jsonObj.has("day")) {
                    JSONObject dayJsonObj = jsonObj.getJSONObject("day");
                    dayType = dayJsonObj.getString("type");
                    dayFengLi = dayJsonObj.getString("fengli");
                    dayFengXiang = dayJsonObj.getString("fengxiang");
                } else {
                    JSONObject dayJsonObj = jsonObj.getJSONObject("day_1");
                    dayType = dayJsonObj.getString("type_1");
                    dayFengLi = dayJsonObj.getString("fl_1");
                    dayFengXiang = dayJsonObj.getString("fx_1");
                }
                if (jsonObj.has("night")) {
                    JSONObject nightJsonObj = jsonObj.getJSONObject("night");
                    nightType = nightJsonObj.getString("type");
                    nightFengLi = nightJsonObj.getString("fengli");
                    nightFengXiang = nightJsonObj.getString("fengxiang");
                } else {
                    JSONObject nightJsonObj = jsonObj.getJSONObject("night_1");
                    nightType = nightJsonObj.getString("type_1");
                    nightFengLi = nightJsonObj.getString("fl_1");
                    nightFengXiang = nightJsonObj.getString("fx_1");
                }
                if (jsonObj.has("high")) {
                    high = jsonObj.getString("high");
                } else {
                    high = jsonObj.getString("high_1");
                }
                if (jsonObj.has("low")) {
                    low = jsonObj.getString("low");
                } else {
                    low = jsonObj.getString("low_1");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Builds one Forecast per element of the weather array, in array order. A missing weather
         * array or a non-object element ends the loop and returns the entries built so far.
         */
        public static List<Forecast> parser(JSONObject jsonObj) {
            List<Forecast> forecasts = new ArrayList<>();
            try {
                JSONArray weatherJsonArr = jsonObj.getJSONArray("weather");
                for (int i = 0; i < weatherJsonArr.length(); i++) {
                    JSONObject weatherJsonObj = weatherJsonArr.getJSONObject(i);

                    // The Forecast constructor catches its own errors, so an entry with missing
                    // keys is still added, with null fields.
                    forecasts.add(new Forecast(weatherJsonObj));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return forecasts;
        }

        public String getDate() {
            return date;
        }

        public String getDayType() {
            return dayType;
        }

        public String getDayFengLi() {
            return dayFengLi;
        }

        public String getDayFengXiang() {
            return dayFengXiang;
        }

        public String getNightType() {
            return nightType;
        }

        public String getNightFengLi() {
            return nightFengLi;
        }

        public String getNightFengXiang() {
            return nightFengXiang;
        }

        public String getHigh() {
            return high;
        }

        public String getLow() {
            return low;
        }

        @Override
        public String toString() {
            return "Forecast{" +
                    "date='" + date + '\'' +
                    ", dayType='" + dayType + '\'' +
                    ", dayFengLi='" + dayFengLi + '\'' +
                    ", dayFengXiang='" + dayFengXiang + '\'' +
                    ", nightType='" + nightType + '\'' +
                    ", nightFengLi='" + nightFengLi + '\'' +
                    ", nightFengXiang='" + nightFengXiang + '\'' +
                    ", high='" + high + '\'' +
                    ", low='" + low + '\'' +
                    '}';
        }
    }

    /**
     * 指数
     */
    public static class ZhiShu {
        private String name;
        private String value;
        private String detail;

        /**
         * name, value and detail are all required; the first missing one leaves itself and the
         * fields after it null.
         */
        public ZhiShu(JSONObject jsonObj) {
            try {
                name = jsonObj.getString("name");
                value = jsonObj.getString("value");
                detail = jsonObj.getString("detail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same pattern as Forecast.parser: one ZhiShu per element of the zhishu array, returning
         * the entries built before any error.
         */
        public static List<ZhiShu> parser(JSONObject jsonObj) {
            List<ZhiShu> zhiShus = new ArrayList<>();
            try {
                JSONArray zhishuJsonArr = jsonObj.getJSONArray("zhishu");
                for (int i = 0; i < zhishuJsonArr.length(); i++) {
                    JSONObject zhishuJsonObj = zhishuJsonArr.getJSONObject(i);
                    // Constructor errors are caught inside ZhiShu, so incomplete entries are still
                    // added.
                    zhiShus.add(new ZhiShu(zhishuJsonObj));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return zhiShus;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getDetail() {
            return detail;
        }

        @Override
        public String toString() {
            return "ZhiShu{" +
                    "name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    ", detail='" + detail + '\'' +
                    '}';
        }
    }

    /**
     * 预警
     */
    public class Alarm {
        private String alarmType;
        private String time;
        private String alarmDetails;
        private String suggest;
        private String alarmDegree;
        private String cityName;
        private String cityKey;
        private String alarmText;
        private String standard;
        private String imgUrl;

        /**
         * Alarm is a non-static inner class, so it is created through an enclosing Weather
         * instance, as the Weather constructor does. All ten keys are required, and the first
         * missing one leaves itself and later fields null.
         */
        public Alarm(JSONObject jsonObj) {
            try {
                alarmType = jsonObj.getString("alarmType");
                time = jsonObj.getString("time");
                // This key uses an underscore, alarm_details, while the other keys here are
                // camelCase.
                alarmDetails = jsonObj.getString("alarm_details");
                suggest = jsonObj.getString("suggest");
                alarmDegree = jsonObj.getString("alarmDegree");
                cityName = jsonObj.getString("cityName");
                cityKey = jsonObj.getString("cityKey");
                alarmText = jsonObj.getString("alarmText");
                standard = jsonObj.getString("standard");
                imgUrl = jsonObj.getString("imgUrl");


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getAlarmType() {
            return alarmType;
        }

        public String getTime() {
            return time;
        }

        public String getAlarmDetails() {
            return alarmDetails;
        }

        public String getSuggest() {
            return suggest;
        }

        public String getAlarmDegree() {
            return alarmDegree;
        }

        public String getCityName() {
            return cityName;
        }

        public String getCityKey() {
            return cityKey;
        }

        public String getAlarmText() {
            return alarmText;
        }

        public String getStandard() {
            return standard;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        @Override
        public String toString() {
            return "Alarm{" +
                    "alarmType='" + alarmType + '\'' +
                    ", time='" + time + '\'' +
                    ", alarmDetails='" + alarmDetails + '\'' +
                    ", suggest='" + suggest + '\'' +
                    ", alarmDegree='" + alarmDegree + '\'' +
                    ", cityName='" + cityName + '\'' +
                    ", cityKey='" + cityKey + '\'' +
                    ", alarmText='" + alarmText + '\'' +
                    ", standard='" + standard + '\'' +
                    ", imgUrl='" + imgUrl + '\'' +
                    '}';
        }
    }

    /**
     * 环境
     */
    public class Environment {
        private int aqi; // 空气质量指数
        private int pm25; // PM2.5
        private String quality; // 污染等级
        private String majorPollutants; // 主要污染物
        private int o3; // O3
        private double co; // CO
        private int pm10; // PM10
        private int so2; // SO2
        private int no2; // NO2
        private String time; // 更新时间
        private int num;

        /**
         * Every value is read from the pm object nested inside aqi; a missing pm throws at once
         * and leaves all fields at 0 or null. Like Alarm, this is a non-static inner class tied to
         * a Weather instance.
         */
        public Environment(JSONObject aqiJsonObj) {
            try {
                JSONObject pmJsonObj = aqiJsonObj.getJSONObject("pm");
                aqi = pmJsonObj.getInt("aqi");
                pm25 = pmJsonObj.getInt("pm2_5");
                quality = pmJsonObj.getString("quality");
                majorPollutants = pmJsonObj.getString("primary_pollutant");
                o3 = pmJsonObj.getInt("o3");
                // co is read as a double, while the other numbers use getInt, which truncates a
                // fractional value such as 12.7 to 12.
                co = pmJsonObj.getDouble("co");
                pm10 = pmJsonObj.getInt("pm10");
                so2 = pmJsonObj.getInt("so2");
                no2 = pmJsonObj.getInt("no2");
                // The update time comes from the key ct.
                time = pmJsonObj.getString("ct");
                num = pmJsonObj.getInt("num");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public int getAqi() {
            return aqi;
        }

        public int getPm25() {
            return pm25;
        }

        public String getQuality() {
            return quality;
        }

        public String getMajorPollutants() {
            return majorPollutants;
        }

        public int getO3() {
            return o3;
        }

        public double getCo() {
            return co;
        }

        public int getPm10() {
            return pm10;
        }

        public int getSo2() {
            return so2;
        }

        public int getNo2() {
            return no2;
        }

        public String getTime() {
            return time;
        }

        public int getNum() {
            return num;
        }

        @Override
        public String toString() {
            return "Environment{" +
                    "aqi=" + aqi +
                    ", pm25=" + pm25 +
                    ", quality='" + quality + '\'' +
                    ", majorPollutants='" + majorPollutants + '\'' +
                    ", o3=" + o3 +
                    ", co=" + co +
                    ", pm10=" + pm10 +
                    ", so2=" + so2 +
                    ", no2=" + no2 +
                    ", time='" + time + '\'' +
                    ", num='" + num + '\'' +
                    '}';
        }
    }
}
