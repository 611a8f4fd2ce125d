/*
 * Converts between Gregorian dates and lunar dates for lunar years 1900 to 2100, finds solar term
 * dates, and derives the sexagenary and almanac labels for a day. Date arithmetic runs on integer
 * Julian day numbers: jdn turns a Gregorian date into one, lunar conversion counts days from
 * BASE_JDN through the packed month table, and fromJdn turns a number back into a local-midnight
 * GregorianCalendar. Solar terms come from iterating the sun's longitude computed from the
 * truncated series. The month pillar depends on those term dates, so getGanZhiMonth and getStar
 * cost far more than labels that only index tables by the day's place in the sixty-day cycle.
 */
package com.dalvetia.core;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 农历（1900~2100）、二十四节气、干支与黄历。
 * 农历日期由每年一项的月份大小表换算；节气由太阳视黄经（VSOP87 截断级数）按北京时间算出。
 */
public class Lunar {

    /**
     * 农历 1900~2100 年的月份信息：低 4 位为闰月月份（0 表示无闰月）；0x8000 >> (m - 1) 位为 1 表示
     * m 月为大月（30 天），否则为小月（29 天）；0x10000 位为 1 表示闰月为大月。
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
            0x0d520}; // 2100

    /**
     * Indexed by a cycle position modulo 10; ZHI and ANIMALS below share one modulo-12 index, so a
     * branch and its animal always line up.
     */
    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    /**
     * Used only by getChinaLDate: day / 10 picks the prefix and day % 10 the digit.
     */
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    // 建除十二值星，建日的地支与月建相同
    private static final String[] STARS = {"建", "除", "满", "平", "定", "执", "破", "危", "成", "收", "开", "闭"};
    // 六十甲子纳音，两日一个
    private static final String[] NAYIN = {"海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火",
            "涧下水", "城头土", "白蜡金", "杨柳木", "泉中水", "屋上土", "霹雳火", "松柏木", "长流水",
            "沙中金", "山下火", "平地木", "壁上土", "金箔金", "覆灯火", "天河水", "大驿土", "钗钏金",
            "桑柘木", "大溪水", "沙中土", "天上火", "石榴木", "大海水"};
    // 煞方：申子辰煞南，巳酉丑煞东，寅午戌煞北，亥卯未煞西（按地支序号除以 4 的余数）
    private static final String[] SHA = {"南", "东", "北", "西"};
    // 六十甲子日的胎神所占方位，下标为日干支序号（0 为甲子）
    private static final String[] TAISHEN = {
            "占门碓外东南", "碓磨厕外东南", "厨灶炉外正南", "仓库门外正南", "房床栖外正南",
            "占门床外正南", "占碓磨外正南", "厨灶厕外西南", "仓库炉外西南", "房床门外西南",
            "门鸡栖外西南", "碓磨床外西南", "厨灶碓外西南", "仓库厕外正西", "房床炉外正西",
            "占大门外正西", "碓磨栖外正西", "厨灶床外正西", "仓库碓外西北", "房床厕外西北",
            "占门炉外西北", "碓磨门外西北", "厨灶栖外西北", "仓库床外西北", "房床碓外正北",
            "占门厕外正北", "碓磨炉外正北", "厨灶门外正北", "仓库栖外正北", "占房床房内北",
            "占门碓房内北", "碓磨厕房内北", "厨灶炉房内北", "仓库门房内北", "房床栖房内中",
            "占门床房内中", "占碓磨房内南", "厨灶厕房内南", "仓库炉房内南", "房床门房内西",
            "门鸡栖房内东", "碓磨床房内东", "厨灶碓房内东", "仓库厕房内东", "房床炉房内中",
            "占大门外东北", "碓磨栖外东北", "厨灶床外东北", "仓库碓外东北", "房床厕外东北",
            "占门炉外东北", "碓磨门外正东", "厨灶栖外正东", "仓库床外正东", "房床碓外正东",
            "占门厕外正东", "碓磨炉外东南", "厨灶门外东南", "仓库栖外东南", "占房床外东南"};
    // 二十八宿，按日轮值，角宿值木曜日（星期四）
    private static final String[] XINGXIU = {"角木蛟", "亢金龙", "氐土貉", "房日兔", "心月狐", "尾火虎",
            "箕水豹", "斗木獬", "牛金牛", "女土蝠", "虚日鼠", "危月燕", "室火猪", "壁水貐", "奎木狼",
            "娄金狗", "胃土雉", "昴日鸡", "毕月乌", "觜火猴", "参水猿", "井木犴", "鬼金羊", "柳土獐",
            "星日马", "张月鹿", "翼火蛇", "轸水蚓"};
    /**
     * Indexed by the day's stem, dayIndex % 10.
     */
    private static final String[] PENGZU_GAN = {"甲不开仓财物耗散", "乙不栽植千株不长", "丙不修灶必见灾殃",
            "丁不剃头头必生疮", "戊不受田田主不祥", "己不破券二比并亡", "庚不经络织机虚张",
            "辛不合酱主人不尝", "壬不泱水更难提防", "癸不词讼理弱敌强"};
    /**
     * Indexed by the day's branch, dayIndex % 12.
     */
    private static final String[] PENGZU_ZHI = {"子不问卜自惹祸殃", "丑不冠带主不还乡", "寅不祭祀神鬼不尝",
            "卯不穿井水泉不香", "辰不哭泣必主重丧", "巳不远行财物伏藏", "午不苫盖屋主更张",
            "未不服药毒气入肠", "申不安床鬼祟入房", "酉不会客醉坐颠狂", "戌不吃犬作怪上床",
            "亥不嫁娶不利新郎"};

    // 地球日心黄经、地心距离的 VSOP87 级数（截断），每三项为 A, B, C：A * cos(B + C * t)
    private static final double[][] EARTH_L = {{
            175347046, 0, 0, 3341656, 4.6692568, 6283.07585, 34894, 4.6261, 12566.1517,
            3497, 2.7441, 5753.3849, 3418, 2.8289, 3.5231, 3136, 3.6277, 77713.7715,
            2676, 4.4181, 7860.4194, 2343, 6.1352, 3930.2097, 1324, 0.7425, 11506.7698,
            1273, 2.0371, 529.691, 1199, 1.1096, 1577.3435, 990, 5.233, 5884.927,
            902, 2.045, 26.298, 857, 3.508, 398.149, 780, 1.179, 5223.694,
            753, 2.533, 5507.553, 505, 4.583, 18849.228, 492, 4.205, 775.523,
            357, 2.92, 0.067, 317, 5.849, 11790.629, 284, 1.899, 796.298,
            271, 0.315, 10977.079, 243, 0.345, 5486.778, 206, 4.806, 2544.314,
            205, 1.869, 5573.143, 202, 2.458, 6069.777, 156, 0.833, 213.299,
            132, 3.411, 2942.463, 126, 1.083, 20.775, 115, 0.645, 0.98,
            103, 0.636, 4694.003, 102, 0.976, 15720.839, 102, 4.267, 7.114,
            99, 6.21, 2146.17, 98, 0.68, 155.42, 86, 5.98, 161000.69,
            85, 1.3, 6275.96, 85, 3.67, 71430.7, 80, 1.81, 17260.15,
            79, 3.04, 12036.46, 75, 1.76, 5088.63, 74, 3.5, 3154.69,
            74, 4.68, 801.82, 70, 0.83, 9437.76, 62, 3.98, 8827.39,
            61, 1.82, 7084.9, 57, 2.78, 6286.6, 56, 4.39, 14143.5,
            56, 3.47, 6279.55, 52, 0.19, 12139.55, 52, 1.33, 1748.02,
            51, 0.28, 5856.48, 49, 0.49, 1194.45, 41, 5.37, 8429.24,
            41, 2.4, 19651.05, 39, 6.17, 10447.39, 37, 6.04, 10213.29,
            37, 2.57, 1059.38, 36, 1.71, 2352.87, 36, 1.78, 6812.77,
            33, 0.59, 17789.85, 30, 0.44, 83996.85, 30, 2.74, 1349.87, 25, 3.16, 4690.48}, {
            628331966747.0, 0, 0, 206059, 2.678235, 6283.07585, 4303, 2.6351, 12566.1517,
            425, 1.59, 3.523, 119, 5.796, 26.298, 109, 2.966, 1577.344,
            93, 2.59, 18849.23, 72, 1.14, 529.69, 68, 1.87, 398.15,
            67, 4.41, 5507.55, 59, 2.89, 5223.69, 56, 2.17, 155.42,
            45, 0.4, 796.3, 36, 0.47, 775.52, 29, 2.65, 7.11,
            21, 5.34, 0.98, 19, 1.85, 5486.78, 19, 4.97, 213.3,
            17, 2.99, 6275.96, 16, 0.03, 2544.31, 16, 1.43, 2146.17,
            15, 1.21, 10977.08, 12, 2.83, 1748.02, 12, 3.26, 5088.63,
            12, 5.27, 1194.45, 12, 2.08, 4694, 11, 0.77, 553.57,
            10, 1.3, 6286.6, 10, 4.24, 1349.87, 9, 2.7, 242.73,
            9, 5.64, 951.72, 8, 5.3, 2352.87, 6, 2.65, 9437.76, 6, 4.67, 4690.48}, {
            52919, 0, 0, 8720, 1.0721, 6283.0758, 309, 0.867, 12566.152,
            27, 0.05, 3.52, 16, 5.19, 26.3, 16, 3.68, 155.42,
            10, 0.76, 18849.23, 9, 2.06, 77713.77, 7, 0.83, 775.52,
            5, 4.66, 1577.34, 4, 1.03, 7.11, 4, 3.44, 5573.14,
            3, 5.14, 796.3, 3, 6.05, 5507.55, 3, 1.19, 242.73,
            3, 6.12, 529.69, 3, 0.31, 398.15, 3, 2.28, 553.57,
            2, 4.38, 5223.69, 2, 3.75, 0.98}, {
            289, 5.844, 6283.076, 35, 0, 0, 17, 5.49, 12566.15,
            3, 5.2, 155.42, 1, 4.72, 3.52, 1, 5.3, 18849.23, 1, 5.97, 242.73}, {
            114, 3.142, 0, 8, 4.13, 6283.08, 1, 3.84, 12566.15}, {
            1, 3.14, 0}};
    /**
     * Same layout as EARTH_L: row k is multiplied by t to the power k, and after series divides by
     * 1e8 the sum is the Earth–Sun distance in astronomical units.
     */
    private static final double[][] EARTH_R = {{
            100013989, 0, 0, 1670700, 3.0984635, 6283.07585, 13956, 3.05525, 12566.1517,
            3084, 5.1985, 77713.7715, 1628, 1.1739, 5753.3849, 1576, 2.8469, 7860.4194}, {
            103019, 1.10749, 6283.07585, 1721, 1.0644, 12566.1517, 702, 3.142, 0}, {
            4359, 5.7846, 6283.0758}};

    // 农历 1900 年正月初一（公历 1900-01-31）的儒略日数
    private static final int BASE_JDN = jdn(1900, 1, 31);

    /**
     * 公历转农历
     *
     * @return {农历年, 月(1~12), 日(1~30), 是否闰月(1 是, 0 否)}
     */
    public static int[] toLunar(Calendar calendar) {
        // Days since lunar 1900-01-01. This is valid only from 1900-01-31 on: an earlier date
        // gives a negative offset, skips both loops and comes back as month 1 with a day of zero
        // or less.
        int offset = jdn(calendar) - BASE_JDN;
        int year = 1900;
        // Peels off whole lunar years. A date past lunar 2100 asks yearDays for 2101, which
        // indexes beyond LUNAR_INFO and throws ArrayIndexOutOfBoundsException.
        while (offset >= yearDays(year)) {
            offset -= yearDays(year);
            year++;
        }
        int leap = leapMonth(year);
        int month = 1;
        boolean isLeap = false;
        // The offset is now the zero-based day within the lunar year. Each pass removes one
        // regular month, plus the leap month right after it when month equals leap.
        while (offset >= getLMonthDays(year, month)) {
            offset -= getLMonthDays(year, month);
            // 闰月紧跟在同名的月份之后
            if (month == leap) {
                // Example: leap month 4, month 4 has 29 days and offset is 40 on entering. After
                // subtracting, 11 is below the leap month's length, so the result is leap 4th
                // month, day 12.
                if (offset < leapDays(year)) {
                    isLeap = true;
                    break;
                }
                offset -= leapDays(year);
            }
            month++;
        }
        // The offset is zero-based, hence the +1. Example: 1900-01-31 gives offset 0 and returns
        // {1900, 1, 1, 0}.
        return new int[]{year, month, offset + 1, isLeap ? 1 : 0};
    }

    /**
     * 农历转公历；isLeap 为 true 而该月无闰月时按平月换算
     */
    public static Calendar lunarTo(int lYear, int lMonth, int lDay, boolean isLeap) {
        // Counts days from lunar 1900-01-01, running toLunar in reverse. lYear must be 1900 to
        // 2100 to stay inside LUNAR_INFO.
        int offset = 0;
        for (int y = 1900; y < lYear; y++) {
            offset += yearDays(y);
        }
        int leap = leapMonth(lYear);
        // Each earlier month adds its days, plus the days of the leap month that follows it when m
        // is the leap month.
        for (int m = 1; m < lMonth; m++) {
            offset += getLMonthDays(lYear, m);
            if (m == leap) {
                offset += leapDays(lYear);
            }
        }
        // The leap month comes after the regular month of the same number, so a leap date also
        // skips that regular month. When the year's leap month is a different month, isLeap has no
        // effect.
        if (isLeap && lMonth == leap) {
            offset += getLMonthDays(lYear, lMonth);
        }
        // Example: lunarTo(1900, 1, 1, false) has offset 0 and returns the date of BASE_JDN,
        // 1900-01-31.
        return fromJdn(BASE_JDN + offset + lDay - 1);
    }

    /**
     * 农历某年某月（平月）的天数，29 或 30
     */
    public static int getLMonthDays(int lYear, int lMonth) {
        // 0x10000 >> lMonth runs from 0x8000 for month 1 down to 0x10 for month 12, so month bits
        // never overlap the low-4-bit leap field or the 0x10000 leap-size bit.
        return (LUNAR_INFO[lYear - 1900] & (0x10000 >> lMonth)) != 0 ? 30 : 29;
    }

    /**
     * 月份大小，"大"（30 天）或"小"（29 天）
     */
    public static String getMonthBigOrSmall(int lYear, int lMonth, boolean isLeap) {
        // For a year without a leap month, leapDays returns 0, which gives 小.
        int days = isLeap ? leapDays(lYear) : getLMonthDays(lYear, lMonth);
        return days == 30 ? "大" : "小";
    }

    /**
     * 公历 year 年第 n 个节气（1 小寒 ... 24 冬至）所在的日子，时间为当地零点
     */
    public static Calendar getTerm(int year, int n) {
        // Target apparent longitude: term 1 is at 285°, then 15° per term, wrapping past 360. For
        // example, n = 6 gives 360 % 360 = 0, and n = 24 gives 630 % 360 = 270.
        double lon = (285 + 15 * (n - 1)) % 360;
        // 初值：小寒约在 1 月 6 日，此后每 15.2 天一个节气
        double jd = jdn(year, 1, 6) + (n - 1) * 15.22;
        // Each pass moves jd by the remaining longitude gap converted to days. It stops after 10
        // passes or once the gap is under 1e-7°.
        for (int i = 0; i < 10; i++) {
            double d = lon - sunLongitude(jd);
            // Wraps the gap into [-180, 180) so that crossing 0°/360° does not send jd a year
            // away, and an unreduced longitude from sunLongitude does no harm. For example, d =
            // 350 becomes -10 and d = -190 becomes 170.
            d -= 360 * Math.floor(d / 360 + 0.5);
            // The mean rate is 360° per 365.2422 days, so one degree of gap moves jd about 1.0146
            // days.
            jd += d * 365.2422 / 360;
            if (Math.abs(d) < 1e-7) {
                break;
            }
        }
        // 力学时转世界时，再转北京时间（东八区）
        jd = jd - deltaT(year + (n - 0.5) / 24) / 86400 + 8 / 24.0;
        // The fractional year passed to deltaT places term n about (n - 0.5)/24 of the way through
        // the year, and ΔT seconds are divided by 86400 into days. jdn numbers fall at noon, so a
        // value ending in .5 is local midnight, and floor(jd + 0.5) gives the day containing the
        // instant.
        return fromJdn((int) Math.floor(jd + 0.5));
    }

    /**
     * 农历年的干支，如"甲辰"
     */
    public static String getGanZhiYear(int lunarYear) {
        // Position 0 falls on year 4. Example: 2024 gives 2020, with stem 2020 mod 10 = 0 (甲) and
        // branch 2020 mod 12 = 4 (辰).
        return ganZhi(lunarYear - 4);
    }

    /**
     * 农历年的生肖，如"龙"
     */
    public static String getAnimalYear(int lunarYear) {
        // mod keeps the index non-negative for years below 4. Example: 2024 gives 4, 龙.
        return ANIMALS[mod(lunarYear - 4, 12)];
    }

    /**
     * 干支月，以「节」为月首
     */
    public static String getGanZhiMonth(Calendar calendar) {
        // monthIndex computes a solar term on every call.
        return ganZhi(monthIndex(calendar));
    }

    /**
     * 干支日
     */
    public static String getGanZhiDate(Calendar calendar) {
        return ganZhi(dayIndex(calendar));
    }

    /**
     * 农历日的中文表示：初一 ... 初十、十一 ... 二十、廿一 ... 廿九、三十
     */
    public static String getChinaLDate(int day) {
        // Multiples of ten are special-cased because splitting into tens and units would give 十十
        // for 10 and 廿十 for 20.
        if (day == 10) {
            return "初十";
        } else if (day == 20) {
            return "二十";
        } else if (day == 30) {
            return "三十";
        }
        // Example: 21 gives DAY_TENS[2] + DAY_UNITS[1] = 廿一. day is expected to be 1 to 30.
        return DAY_TENS[day / 10] + DAY_UNITS[day % 10];
    }

    /**
     * 时辰，如"子时"（23 点至 1 点）
     */
    public static String getShichen(Calendar calendar) {
        // Adding one before halving makes each two-hour period start on an odd hour: 23 gives 12 %
        // 12 = 0 (子), 0 gives 0, and 1 and 2 give 1 (丑).
        return ZHI[(calendar.get(Calendar.HOUR_OF_DAY) + 1) / 2 % 12] + "时";
    }

    /**
     * 建除十二值星：日支与月建相同为建，依次为除、满、平 ...
     */
    public static String getStar(Calendar calendar) {
        // The distance from the month's branch to the day's branch, modulo 12; mod handles a day
        // index smaller than the month index.
        return STARS[mod(dayIndex(calendar) - monthIndex(calendar), 12)];
    }

    /**
     * 日干支的纳音五行，如"海中金"
     */
    public static String getWuxing(Calendar calendar) {
        // Sixty cycle days map onto 30 entries, two consecutive days per entry.
        return NAYIN[dayIndex(calendar) / 2];
    }

    /**
     * 冲煞，如"冲狗(戊戌)煞南"：冲日支相对的地支（天干取所克者），煞方按日支三合局
     */
    public static String getChongsha(Calendar calendar) {
        int day = dayIndex(calendar);
        // The clashing branch is six places away on the twelve; for example, day branch 子 (0)
        // clashes with 午 (6), animal 马.
        int zhi = (day + 6) % 12;
        // Example: 甲子 (index 0) gives stem GAN[4] 戊, branch 午 and SHA[0], so the result is
        // 冲马(戊午)煞南.
        return "冲" + ANIMALS[zhi] + "(" + GAN[(day + 4) % 10] + ZHI[zhi] + ")煞" + SHA[day % 12 % 4];
    }

    /**
     * 胎神占方
     */
    public static String getTaishen(Calendar calendar) {
        return TAISHEN[dayIndex(calendar)];
    }

    /**
     * 当日值日的星宿（二十八宿）
     */
    public static String getXingxiu(Calendar calendar) {
        // 28 is a multiple of 7, so each mansion always falls on the same weekday. Index 0 (角)
        // needs jdn ≡ 17 mod 28, which is 3 mod 7; since JDN mod 7 = 0 is a Monday, that day is a
        // Thursday.
        return XINGXIU[(jdn(calendar) + 11) % 28];
    }

    /**
     * 彭祖百忌：[0] 日干所忌，[1] 日支所忌
     */
    public static String[] getPengzu(Calendar calendar) {
        int day = dayIndex(calendar);
        // dayIndex is never negative, so a plain % is enough here.
        return new String[]{PENGZU_GAN[day % 10], PENGZU_ZHI[day % 12]};
    }

    // 六十甲子序号转干支
    private static String ganZhi(int index) {
        // Stem and branch advance together, so index 0 is 甲子 and 59 is 癸亥; adding any multiple of
        // 60 gives the same pair.
        return GAN[mod(index, 10)] + ZHI[mod(index, 12)];
    }

    private static int mod(int a, int b) {
        // Java % keeps the dividend's sign, which would give negative indexes; mod(-3, 12) = (-3 +
        // 12) % 12 = 9.
        return (a % b + b) % b;
    }

    // 日干支序号（0 为甲子）：2000-01-07 为甲子日
    private static int dayIndex(Calendar calendar) {
        // 2000-01-07 has JDN 2451551, and 2451551 + 49 = 2451600 is a multiple of 60, giving index
        // 0.
        return (jdn(calendar) + 49) % 60;
    }

    // 月干支序号：1900 年 1 月小寒后为丁丑月，此后每过一个「节」加一
    private static int monthIndex(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        // Each Gregorian month adds one. January 1900 comes out as 12 (丙子) before its 节 and 13
        // (丁丑) after it.
        int index = (year - 1900) * 12 + month + 11;
        // Term 2m - 1 is the 节 in Gregorian month m (小寒 in January, 立春 in February, and so on), so
        // comparing days of the same month decides whether the new month pillar has begun.
        if (calendar.get(Calendar.DAY_OF_MONTH) >= getTerm(year, month * 2 - 1).get(Calendar.DAY_OF_MONTH)) {
            index++;
        }
        return index;
    }

    private static int leapMonth(int lYear) {
        // The low 4 bits: 0 means no leap month, and any other value is the month the leap month
        // follows.
        return LUNAR_INFO[lYear - 1900] & 0xf;
    }

    private static int leapDays(int lYear) {
        if (leapMonth(lYear) == 0) {
            return 0;
        }
        // The 0x10000 bit sets the leap month's length only; regular months come from
        // getLMonthDays.
        return (LUNAR_INFO[lYear - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    private static int yearDays(int lYear) {
        int days = 0;
        for (int m = 1; m <= 12; m++) {
            days += getLMonthDays(lYear, m);
        }
        // Twelve regular months plus the leap month's days, which are 0 for a year without one.
        return days + leapDays(lYear);
    }

    // 公历日期的儒略日数（当日正午）
    private static int jdn(int y, int m, int d) {
        // a is 1 for January and February and 0 otherwise, so the count starts in March and the
        // leap day falls at the end of each counted year.
        int a = (14 - m) / 12;
        int yy = y + 4800 - a;
        int mm = m + 12 * a - 3;
        // Example: 2000-01-01 gives a = 1, yy = 6799, mm = 10, and 1 + 306 + 2481635 + 1699 - 67 +
        // 16 - 32045 = 2451545.
        return d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
    }

    private static int jdn(Calendar calendar) {
        return jdn(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    // 儒略日数转公历日期（当地零点）
    private static Calendar fromJdn(int jdn) {
        // The inverse of jdn: b counts centuries, d counts years within the century, e is the day
        // within a March-based year, and m is the month from 0 (March) to 11 (February).
        int a = jdn + 32044;
        int b = (4 * a + 3) / 146097;
        int c = a - 146097 * b / 4;
        int d = (4 * c + 3) / 1461;
        int e = c - 1461 * d / 4;
        int m = (5 * e + 2) / 153;
        int day = e - (153 * m + 2) / 5 + 1;
        // m values 10 and 11 are January and February of the following year, hence the -12 here
        // and the m / 10 added to year.
        int month = m + 3 - 12 * (m / 10);
        int year = 100 * b + d - 4800 + m / 10;
        // GregorianCalendar is built in the default time zone at midnight, which is why results
        // are local-midnight dates.
        return new GregorianCalendar(year, month - 1, day);
    }

    // 太阳视黄经（度），jd 为力学时儒略日
    private static double sunLongitude(double jd) {
        // t is in Julian millennia from JD 2451545, the unit the series expects. The returned
        // longitude is not reduced to 0–360.
        double t = (jd - 2451545) / 365250;
        double l = series(EARTH_L, t);
        // r in astronomical units feeds the aberration term, which shrinks as the distance grows.
        double r = series(EARTH_R, t);
        // Julian centuries, used for the nutation arguments.
        double tc = t * 10;
        // 章动（主要项，角秒）
        double om = Math.toRadians(125.04452 - 1934.136261 * tc);
        double ls = Math.toRadians(280.4665 + 36000.7698 * tc);
        double lm = Math.toRadians(218.3165 + 481267.8813 * tc);
        double nutation = -17.2 * Math.sin(om) - 1.32 * Math.sin(2 * ls) - 0.23 * Math.sin(2 * lm) + 0.21 * Math.sin(2 * om);
        // 地心黄经 = 日心黄经 + 180°，再加 FK5 改正、章动与光行差
        return Math.toDegrees(l) + 180 + (-0.09033 + nutation - 20.4898 / r) / 3600;
    }

    private static double series(double[][] terms, double t) {
        double sum = 0;
        double power = 1;
        for (double[] term : terms) {
            double s = 0;
            for (int i = 0; i < term.length; i += 3) {
                // Each triple adds A cos(B + C t).
                s += term[i] * Math.cos(term[i + 1] + term[i + 2] * t);
            }
            // Row k is scaled by t^k, so the result is a polynomial in t whose coefficients are
            // periodic sums.
            sum += s * power;
            power *= t;
        }
        // The coefficients are stored multiplied by 1e8; this restores radians for longitude and
        // astronomical units for distance.
        return sum / 1e8;
    }

    // 力学时与世界时之差（秒），Espenak 与 Meeus 的多项式
    private static double deltaT(double y) {
        double t;
        // Each branch covers one span of years, and y is fractional. From 2050 on, a parabola in
        // centuries from 1820 with a linear correction is used.
        if (y < 1920) {
            t = y - 1900;
            return -2.79 + 1.494119 * t - 0.0598939 * t * t + 0.0061966 * t * t * t - 0.000197 * t * t * t * t;
        } else if (y < 1941) {
            t = y - 1920;
            return 21.2 + 0.84493 * t - 0.0761 * t * t + 0.0020936 * t * t * t;
        } else if (y < 1961) {
            t = y - 1950;
            return 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547;
        } else if (y < 1986) {
            t = y - 1975;
            return 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718;
        } else if (y < 2005) {
            t = y - 2000;
            return 63.86 + 0.3345 * t - 0.060374 * t * t + 0.0017275 * t * t * t + 0.000651814 * t * t * t * t
                    + 0.00002373599 * t * t * t * t * t;
        } else if (y < 2050) {
            t = y - 2000;
            return 62.92 + 0.32217 * t + 0.005589 * t * t;
        }
        t = (y - 1820) / 100;
        return -20 + 32 * t * t - 0.5628 * (2150 - y);
    }
}
