/*
 * Wraps one Calendar instant and derives that day's Gregorian and lunar dates, ganzhi, zodiac,
 * festivals, solar terms, star-based dos and don'ts and related almanac strings from it on demand.
 * Each getter computes its field once, mostly through Lunar, FestivalUtil and StarsUtil, and
 * caches it, with -1 or null meaning not yet computed. Later getters reuse earlier ones; for
 * example, the lunar strings read getiYear and getiMonth. Holiday type and weather icon come from
 * maps kept by MyApplication. Instances pass between components as Parcelables that carry the
 * Calendar and whatever has been cached so far.
 */
package com.dalvetia.calendar.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.dalvetia.calendar.application.MyApplication;
import com.dalvetia.calendar.utils.CalendarUtil;
import com.dalvetia.calendar.utils.FestivalUtil;
import com.dalvetia.calendar.utils.StarsUtil;
import com.dalvetia.calendar.values.Lunars;
import com.dalvetia.core.Lunar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 日历实体类，每个实例包含一天的公历、农历、八字、宜、忌等信息
 */
public class Calendate implements Comparable<Calendate>, Parcelable {

    public static final String KEY = "calendate";
    public static final int STATUS_LUNAR = 0;// 农历状态
    public static final int STATUS_SOLAR = 1;// 公历状态
    /**
     * Held by reference and not copied: the Calendar constructor and getCalendar share it, so
     * changing it after any getter has run leaves the cached fields describing the old date.
     */
    private Calendar calendar;// 系统日期
    // 当前系统公历年月日
    private int year = -1;
    private int month = -1;
    private int date = -1;
    // 当前农历年月日
    private int iYear = -1;
    private int iMonth = -1;
    private int iDate = -1;
    /**
     * Only meaningful after initI; isLeapMonth triggers the conversion by checking iYear, not this
     * flag.
     */
    private boolean leapMonth;// 农历是否闰月

    // ----年、月、日----//
    private String animalYear = null;// 属相
    private String lMonth = null;// 农历月份
    private String monthBigOrSmall = null;// 月份大小
    private String lDate = null;// 农历
    private String lHour = null;// 农历时辰
    private String gzYear = null;// 干支年
    private String gzMonth = null;// 干支月
    private String gzDate = null;// 干支日

    // ----节气、节假日----//
    /**
     * 节日
     */
    private List<String> fetivals = null;
    /**
     * 节气
     */
    private List<String> solarTerms = null;

    // ----星宿、宜、忌----//
    /**
     * 星宿
     */
    private String star = null;
    /**
     * 星宿宜
     */
    private String[] shoulds = null;
    /**
     * 星宿忌
     */
    private String[] avoids = null;
    /**
     * 彭祖百忌
     */
    private String[] pengzu = null;
    /**
     * 五行
     */
    private String wuxing = null;
    /**
     * 冲煞
     */
    private String chongsha = null;
    /**
     * 胎神
     */
    private String taishen = null;
    /**
     * 星宿
     */
    private String xingxiu = null;

    // ----法定假日----//
    private int holidayType = -1;
    /**
     * Boxed because the weather map lookup can give null; getWeatherIcon turns null into 0.
     */
    private Integer weatherIcon = 0;
    /**
     * App weather update time at which weatherIcon was last looked up; starting at 0 forces a
     * lookup on the first call once the app reports any later update time.
     */
    private long weatherGetTime = 0;

    /**
     * 新建一个本日历实例
     */
    public Calendate() {
        // Starts at the current moment in the default time zone.
        calendar = Calendar.getInstance();
    }

    public Calendate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        this.calendar = calendar;
    }

    public Calendate(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        this.calendar = calendar;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field needs
     * the same change in both, or every later value is read out of place.
     */
    protected Calendate(Parcel in) {
        calendar = (Calendar) in.readSerializable();
        year = in.readInt();
        month = in.readInt();
        date = in.readInt();
        iYear = in.readInt();
        iMonth = in.readInt();
        iDate = in.readInt();
        leapMonth = in.readByte() != 0;
        animalYear = in.readString();
        lMonth = in.readString();
        monthBigOrSmall = in.readString();
        lDate = in.readString();
        lHour = in.readString();
        gzYear = in.readString();
        gzMonth = in.readString();
        gzDate = in.readString();
        fetivals = in.createStringArrayList();
        solarTerms = in.createStringArrayList();
        star = in.readString();
        shoulds = in.createStringArray();
        avoids = in.createStringArray();
        pengzu = in.createStringArray();
        wuxing = in.readString();
        chongsha = in.readString();
        taishen = in.readString();
        xingxiu = in.readString();
        holidayType = in.readInt();
        // Read with readValue because writeValue also encodes null, so a missing icon survives the
        // round trip.
        weatherIcon = (Integer) in.readValue(Integer.class.getClassLoader());
        weatherGetTime = in.readLong();
    }

    public static final Creator<Calendate> CREATOR = new Creator<Calendate>() {
        @Override
        public Calendate createFromParcel(Parcel in) {
            return new Calendate(in);
        }

        @Override
        public Calendate[] newArray(int size) {
            return new Calendate[size];
        }
    };

    /**
     * 得到Calendar的实例
     *
     * @return
     */
    public Calendar getCalendar() {
        return calendar;
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    /**
     * 当前系统日历的公历年份
     *
     * @return
     */
    public int getYear() {
        // Cached on the first call, so later changes to calendar are not seen here.
        if (year == -1) {
            year = calendar.get(Calendar.YEAR);
        }
        return year;
    }

    /**
     * 当前系统公历的月份
     *
     * @return
     */
    public int getMonth() {
        if (month == -1) {
            // Calendar.MONTH is 0-based, so 1 is added and January gives 1; Month keeps the
            // 0-based value instead.
            month = calendar.get(Calendar.MONTH) + 1;
        }
        return month;
    }

    /**
     * 当前系统公历的日
     *
     * @return
     */
    public int getDate() {
        if (date == -1) {
            date = calendar.get(Calendar.DATE);
        }
        return date;
    }

    /**
     * 当前系统公历对应的农历的年份
     *
     * @return
     */
    public int getiYear() {
        if (iYear == -1) {
            initI();
        }
        return iYear;
    }

    /**
     * 当前系统公历对应的农历的月份
     *
     * @return
     */
    public int getiMonth() {
        // initI fills year, month, day and the leap flag together, so whichever lunar getter runs
        // first pays for the conversion.
        if (iMonth == -1)
            initI();
        return iMonth;
    }

    /**
     * 当前系统公历对应的农历的日期
     *
     * @return
     */
    public int getiDate() {
        if (iDate == -1) {
            initI();
        }
        return iDate;
    }

    /**
     * 当前系统公历对应的农历月份是否为闰月
     *
     * @return true为闰月
     */
    public boolean isLeapMonth() {
        // Checks iYear rather than leapMonth, since false is both the default and a valid answer.
        if (iYear == -1) {
            initI();
        }
        return leapMonth;
    }

    /**
     * 结合Lunar类初始化农历相关的字段
     */
    private void initI() {
        // Beyond 2100 the lunar fields become 0 and leapMonth stays false, so getlMonth returns an
        // empty string and getSolarTerms an empty list.
        if (getYear() > 2100) {
            // 大于2100年时不做农历换算，直接把农历信息置为0
            iYear = 0;
            iMonth = 0;
            iDate = 0;
            return;
        }

        // iLunar[0] 获取年份，iLunar[1] 获取月份，iLunar[2] 获取日, iLunar[3] 是否闰月
        int[] iLunar = Lunar.toLunar(calendar);
        iYear = iLunar[0];
        iMonth = iLunar[1];
        iDate = iLunar[2];
        leapMonth = iLunar[3] == 1;
    }

    /**
     * 公历对应的农历年份的干支表示（干支纪年法）
     *
     * @return
     */
    public String getGzYear() {
        if (gzYear == null) {
            gzYear = Lunar.getGanZhiYear(getiYear());
        }
        return gzYear;
    }

    /**
     * 公历对应的农历的生肖
     *
     * @return
     */
    public String getAnimalYear() {
        if (animalYear == null) {
            animalYear = Lunar.getAnimalYear(getiYear());
        }
        return animalYear;
    }

    /**
     * 农历的月份的中文表示（如：正月、腊月）
     *
     * @return
     */
    public String getlMonth() { // 农历月份 （正月、腊月...）
        if (lMonth == null) {
            // Lunar month 0 gives an empty string. Otherwise LMONTHS is indexed from 0, so lunar
            // month 1 reads entry 0, with 闰 prefixed when the month is leap.
            lMonth = getiMonth() == 0 ? "" : "" + (isLeapMonth() ? "闰" : "") + Lunars.LMONTHS[getiMonth() - 1];
        }
        return lMonth;
    }

    /**
     * 月份大小（大或者小）
     *
     * @return
     */
    public String getMonthBigOrSmall() {
        if (monthBigOrSmall == null) {
            // The leap flag is passed with year and month so Lunar can tell a leap month from the
            // ordinary month that has the same number.
            monthBigOrSmall = Lunar.getMonthBigOrSmall(getiYear(), getiMonth(), isLeapMonth());
        }
        return monthBigOrSmall;
    }

    /**
     * 农历的日的中文表示（如：初一，初二）
     *
     * @return
     */
    public String getlDate() { // 农历日期
        if (lDate == null) {
            lDate = Lunar.getChinaLDate(getiDate());
        }
        return lDate;
    }

    /**
     * 农历时辰的中文表示
     *
     * @return
     */
    public String getlHour() { // 农历时辰
        if (lHour == null) {
            // Passes the whole Calendar, so the result can depend on its time of day as well as
            // its date.
            lHour = Lunar.getShichen(calendar);
        }
        return lHour;
    }

    /**
     * 中文干支月，如ＸＸ月
     *
     * @return
     */
    public String getGzMonth() { // 干支月
        if (gzMonth == null) {
            // Ganzhi month and day are taken from the Gregorian calendar directly, not from the
            // lunar fields, so they do not trigger initI.
            gzMonth = Lunar.getGanZhiMonth(calendar);
        }
        return gzMonth;
    }

    /**
     * 中文干支日
     *
     * @return
     */
    public String getGzDate() { // 干支日
        if (gzDate == null) {
            gzDate = Lunar.getGanZhiDate(calendar);
        }
        return gzDate;
    }

    /**
     * 获取节日
     *
     * @return
     */
    public List<String> getFetivals() {
        if (fetivals == null) {
            // Passes both the Gregorian date and the lunar year, month, day and leap flag, so
            // FestivalUtil can match either kind of festival.
            fetivals = FestivalUtil.getFestival(calendar, getiYear(), getiMonth(), getiDate(), isLeapMonth());
        }
        return fetivals;
    }

    /**
     * 获取节气
     *
     * @return
     */
    public List<String> getSolarTerms() {
        if (solarTerms == null) {
            // Created before the year check, so years past 2100 cache an empty list and skip the
            // work on later calls.
            solarTerms = new ArrayList<String>();
            if (getYear() > 2100) {
                return solarTerms;
            }
            // A shujiu label, when FestivalUtil finds one, is placed before any solar term in the
            // list.
            String shuJiu = FestivalUtil.shuJiuWinter(calendar);
            if (shuJiu != null)
                solarTerms.add(shuJiu);

            // Each Gregorian month m holds two terms numbered 2m-1 and 2m. For March, getTerm is
            // asked for 5 and 6, and SOLAR_TERMS, indexed from 0, supplies entries 4 and 5.
            Calendar jieTerm = Lunar.getTerm(getYear(), getMonth() * 2 - 1);// 返回当月「节」为几日开始
            Calendar qiTerm = Lunar.getTerm(getYear(), getMonth() * 2);// 返回当月「气」为几日开始
            // Compares month and day only, so the hour of the term instant does not matter; the
            // else-if adds at most one of the two terms per day.
            if (calendar.get(Calendar.MONTH) == jieTerm.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == jieTerm.get(Calendar.DAY_OF_MONTH)) {
                solarTerms.add(Lunars.SOLAR_TERMS[getMonth() * 2 - 1 - 1]);
            } else if (calendar.get(Calendar.MONTH) == qiTerm.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == qiTerm.get(Calendar.DAY_OF_MONTH)) {
                solarTerms.add(Lunars.SOLAR_TERMS[getMonth() * 2 - 1]);
            }
        }
        return solarTerms;
    }

    /**
     * 星宿
     *
     * @return
     */
    public String getStar() {
        if (star == null) {
            star = Lunar.getStar(calendar);
        }
        return star;
    }

    /**
     * 星宿宜
     *
     * @return
     */
    public String[] getShoulds() {
        if (shoulds == null) {
            // Shoulds and avoids are keyed by the star name, so calling either one computes
            // getStar first.
            shoulds = StarsUtil.getStarShoulds(getStar());
        }
        return shoulds;
    }

    /**
     * 宜-字符串
     *
     * @return
     */
    public String getShouldString() {
        String[] shoulds = getShoulds();
        StringBuilder sb = new StringBuilder();
        for (String temp : shoulds) {
            sb.append(temp).append(" ");
        }
        // Cuts the trailing space the loop leaves: {"A","B"} builds "A B " of length 4, and
        // substring(0, 3) returns "A B".
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * 星宿忌
     *
     * @return
     */
    public String[] getAvoids() {
        if (avoids == null) {
            avoids = StarsUtil.getStarAvoids(getStar());
        }
        return avoids;
    }

    /**
     * 忌-字符串
     *
     * @return
     */
    public String getAvoidString() {
        String[] avoids = getAvoids();
        StringBuilder sb = new StringBuilder();
        for (String temp : avoids) {
            sb.append(temp).append(" ");
        }
        // Same trimming as getShouldString, applied to the avoid list.
        return sb.toString().substring(0, sb.length() - 1);
    }

    /**
     * 彭祖百忌
     *
     * @return
     */
    public String[] getPengzu() {
        if (pengzu == null) {
            pengzu = Lunar.getPengzu(calendar);
        }
        return pengzu;
    }

    /**
     * 五行
     *
     * @return
     */
    public String getWuxing() {
        if (wuxing == null) {
            // Also computes getStar; a wuxing result W with star S gives "W S执位".
            wuxing = Lunar.getWuxing(calendar) + " " + getStar() + "执位";
        }
        return wuxing;
    }

    /**
     * 冲煞
     *
     * @return
     */
    public String getChongsha() {
        if (chongsha == null) {
            chongsha = Lunar.getChongsha(calendar);
        }
        return chongsha;
    }

    /**
     * 胎神
     *
     * @return
     */
    public String getTaishen() {
        if (taishen == null) {
            taishen = Lunar.getTaishen(calendar);
        }
        return taishen;
    }

    /**
     * 星宿
     *
     * @return
     */
    public String getXingxiu() {
        if (xingxiu == null) {
            xingxiu = Lunar.getXingxiu(calendar);
        }
        return xingxiu;
    }

    /**
     * 获取假日类型
     *
     * @return
     */
    public int getHolidayType() {
        // -1 marks not looked up. If the app has no holiday map yet, the field stays -1 and the
        // next call tries again; a date missing from the map caches 0.
        if (holidayType == -1) {
            Map<String, Integer> mHoliday = MyApplication.sharedApplication().getHoliday();
            if (mHoliday != null) {
                // Keys are the Gregorian date in yyyy-MM-dd form, so the time of day is ignored
                // here.
                Integer type_post = mHoliday.get(formatSolar("yyyy-MM-dd"));
                if (type_post != null) {
                    holidayType = type_post;
                } else {
                    holidayType = 0;
                }
            }
        }

        return holidayType;
    }

    /**
     * 获取日历对应的天气图标或状态
     *
     * @return
     */
    public int getWeatherIcon() {
        long weatherUpdateTime = MyApplication.sharedApplication().getWeatherUpdateTime();

        // Looks up again only when the app reports a newer weather update than the one this
        // instance last used; weatherGetTime advances even when the map is null, so that update is
        // not retried.
        if (weatherUpdateTime > weatherGetTime) {
            Map<Calendar, Integer> weatherInfoBox = MyApplication.sharedApplication().getWeatherMap();
            if (weatherInfoBox != null) {
                // Calendar.equals and hashCode include the first day of week, so a clone set to
                // Sunday serves as the key and the held calendar is left unchanged; the key must
                // also match to the millisecond.
                Calendar clone = (Calendar) getCalendar().clone();
                clone.setFirstDayOfWeek(Calendar.SUNDAY);
                weatherIcon = weatherInfoBox.get(clone);
            }

            weatherGetTime = weatherUpdateTime;
        }
        return weatherIcon != null ? weatherIcon : 0;
    }

    @Override
    public int compareTo(@NonNull Calendate another) {
        // Orders by instant in milliseconds.
        return calendar.compareTo(another.getCalendar());
    }

    /**
     * 按给定格式输出公历日期
     *
     * @return
     */
    public String formatSolar(String pattern) {
        return CalendarUtil.format(calendar, pattern);
    }

    /**
     * 农历的字符串形式：干支年 + 生肖 + 年 + 农历月 + 农历日
     *
     * @return
     */
    public String formatLunar() {
        // Puts 年 between the zodiac and the month; past 2100 the month part is empty and the year
        // parts come from Lunar given year 0.
        return getGzYear() + getAnimalYear() + "年" + getlMonth() + getlDate();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Calendate)) return false;
        Calendate calendate = (Calendate) o;
        // Delegates to Calendar.equals, which also compares time zone, leniency and week settings,
        // so two instances for the same day at different times are not equal.
        return getCalendar().equals(calendate.getCalendar());
    }

    @Override
    public int hashCode() {
        // Hashes the same Calendar that equals compares, which keeps the two consistent.
        return getCalendar().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the cached fields as they are, sentinels included, so the receiver keeps the same
        // lazy state and fills unset fields on demand.
        dest.writeSerializable(calendar);
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.date);
        dest.writeInt(this.iYear);
        dest.writeInt(this.iMonth);
        dest.writeInt(this.iDate);
        dest.writeByte(this.leapMonth ? (byte) 1 : (byte) 0);
        dest.writeString(this.animalYear);
        dest.writeString(this.lMonth);
        dest.writeString(this.monthBigOrSmall);
        dest.writeString(this.lDate);
        dest.writeString(this.lHour);
        dest.writeString(this.gzYear);
        dest.writeString(this.gzMonth);
        dest.writeString(this.gzDate);
        dest.writeStringList(this.fetivals);
        dest.writeStringList(this.solarTerms);
        dest.writeString(this.star);
        dest.writeStringArray(this.shoulds);
        dest.writeStringArray(this.avoids);
        dest.writeStringArray(this.pengzu);
        dest.writeString(this.wuxing);
        dest.writeString(this.chongsha);
        dest.writeString(this.taishen);
        dest.writeString(this.xingxiu);
        dest.writeInt(this.holidayType);
        dest.writeValue(this.weatherIcon);
        dest.writeLong(this.weatherGetTime);
    }
}
