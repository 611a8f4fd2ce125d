/*
 * Lookup tables for the twelve day officers. getStarShoulds and getStarAvoids map a star character
 * to arrays of favourable and unfavourable activities, and getStarSADetail maps one activity to a
 * short Chinese explanation. Every activity in the two list methods has its own case in
 * getStarSADetail, so the detail view never falls back for a listed item. Each call builds a new
 * array, so callers may modify the result freely.
 */
package com.dalvetia.calendar.utils;

/**
 * 建除十二值星（建、除、满、平、定、执、破、危、成、收、开、闭）的宜忌，以及每个宜忌事项的释义。
 * 宜、忌都至少有一项：Calendate 拼接时会去掉最后一个分隔符。
 */
public class StarsUtil {

    /**
     * The switch matches the exact string. A null star throws NullPointerException, because
     * switching on a null String does that in Java.
     */
    public static String[] getStarShoulds(String star) {
        switch (star) {
            case "建":
                return new String[]{"祭祀", "出行", "上任", "会友", "冠笄"};
            case "除":
                return new String[]{"祭祀", "沐浴", "扫舍", "解除", "求医", "治病"};
            case "满":
                return new String[]{"祭祀", "祈福", "嫁娶", "开市", "纳财", "交易"};
            case "平":
                return new String[]{"祭祀", "修饰垣墙", "平治道涂"};
            case "定":
                return new String[]{"祭祀", "祈福", "嫁娶", "冠笄", "入学", "纳畜"};
            case "执":
                return new String[]{"祭祀", "祈福", "纳采", "嫁娶", "捕捉", "立券"};
            case "破":
                return new String[]{"破屋坏垣", "求医", "治病"};
            case "危":
                return new String[]{"祭祀", "祈福", "安床", "纳财"};
            case "成":
                return new String[]{"嫁娶", "开市", "入学", "上任", "移徙", "交易", "纳财"};
            case "收":
                return new String[]{"纳财", "纳畜", "捕捉", "收割", "入学"};
            case "开":
                return new String[]{"祭祀", "祈福", "求嗣", "入学", "开市", "嫁娶", "上任"};
            // default catches 闭 and also any other string, so a misspelt or unexpected star name
            // quietly gets 闭's list instead of an error.
            default: // 闭
                return new String[]{"祭祀", "筑堤防", "塞穴", "补垣", "安葬"};
        }
    }

    /**
     * Keyed the same way as getStarShoulds: exact match, NullPointerException on null, and every
     * unmatched string gets the 闭 list from default.
     */
    public static String[] getStarAvoids(String star) {
        switch (star) {
            case "建":
                return new String[]{"动土", "开仓", "掘井", "乘船"};
            case "除":
                return new String[]{"嫁娶", "出行", "上任", "开市"};
            case "满":
                return new String[]{"栽种", "上任", "求医", "安葬", "动土"};
            case "平":
                return new String[]{"祈福", "开渠", "栽种"};
            case "定":
                return new String[]{"词讼", "出行", "求医", "移徙"};
            case "执":
                return new String[]{"开市", "出行", "移徙", "开仓"};
            case "破":
                return new String[]{"嫁娶", "开市", "动土", "出行", "立券", "移徙"};
            case "危":
                return new String[]{"登高", "乘船", "出行", "嫁娶"};
            case "成":
                // The only single-entry list in either method. It still meets the rule that each
                // list has at least one item.
                return new String[]{"词讼"};
            case "收":
                return new String[]{"安葬", "出行", "开市", "求医"};
            case "开":
                return new String[]{"安葬", "动土", "伐木", "破土"};
            default: // 闭
                return new String[]{"开市", "出行", "求医", "上任", "开渠"};
        }
    }

    /**
     * Keys must be spelt exactly as in the two list methods, four-character items such as 修饰垣墙
     * included, or the item falls to default. A null item throws like in the other two methods.
     */
    public static String getStarSADetail(String item) {
        switch (item) {
            case "祭祀":
                return "祭拜祖先、神明，或在祠堂、庙宇行祭礼。";
            case "祈福":
                return "向神明祈求福分、许愿或酬神。";
            case "求嗣":
                return "向神明祈求子嗣。";
            case "出行":
                return "外出旅行、远行或观光游览。";
            case "上任":
                return "新官上任、就职或赴任。";
            case "会友":
                return "拜会亲友、宴请宾客。";
            case "冠笄":
                return "男子行冠礼、女子行笄礼，即成年之礼。";
            case "沐浴":
                return "沐浴斋戒，洁净身心。";
            case "扫舍":
                return "打扫房屋、清除污秽。";
            case "解除":
                return "冲洗清扫宅舍，解除灾厄。";
            case "求医":
                return "延请医生诊病。";
            case "治病":
                return "接受治疗或动手术。";
            case "嫁娶":
                return "男娶女嫁，举行结婚典礼。";
            case "纳采":
                return "订婚，男方向女方送聘礼。";
            case "开市":
                return "商店开张、开业或年初开工。";
            case "纳财":
                return "购置产业、收账、进货或储存财物。";
            case "交易":
                return "订立买卖契约、做买卖。";
            case "立券":
                return "订立契约、签订合同。";
            case "开仓":
                return "开启仓库，出粮出货。";
            case "修饰垣墙":
                return "修补、粉刷墙壁。";
            case "平治道涂":
                return "铺平道路、修整路面。";
            case "入学":
                return "拜师、入学读书或学艺。";
            case "纳畜":
                return "购买、饲养家畜。";
            case "捕捉":
                return "捕捉害虫、猎取禽兽。";
            case "破屋坏垣":
                return "拆除房屋或围墙。";
            case "安床":
                return "安放床铺。";
            case "移徙":
                return "搬家、迁居。";
            case "收割":
                return "收割庄稼。";
            case "筑堤防":
                return "修筑堤坝等防水设施。";
            case "塞穴":
                return "堵塞洞穴、蚁穴或漏水之处。";
            case "补垣":
                return "修补围墙。";
            case "安葬":
                return "举行埋葬等丧事。";
            // 动土 appears in the avoid lists of 建, 满, 破 and 开, while 破土 appears only under 开, so
            // the two keys are kept separate with different texts.
            case "动土":
                return "建房时第一次动土，或修建时挖土。";
            case "破土":
                return "为埋葬而挖掘墓穴，与建房的动土不同。";
            case "掘井":
                return "开凿水井。";
            case "乘船":
                return "乘船渡水、新船下水。";
            case "栽种":
                return "种植作物、栽花植树。";
            case "开渠":
                return "开挖沟渠、疏通水道。";
            case "词讼":
                return "打官司、诉讼。";
            case "登高":
                return "登上高处、攀登山岭。";
            case "伐木":
                return "砍伐树木、采伐木料。";
            // An unknown item comes back as itself, so the caller shows its own name instead of
            // getting null.
            default:
                return item;
        }
    }
}
