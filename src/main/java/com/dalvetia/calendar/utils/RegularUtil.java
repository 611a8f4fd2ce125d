/*
 * The checks return false for null and otherwise require the whole string to match, because
 * String.matches anchors both ends.
 */
package com.dalvetia.calendar.utils;

/**
 * 正则工具：输入校验与去除 html
 */
public class RegularUtil {

    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * 6~20 位可见 ASCII 字符（字母、数字、符号），不含空格
     */
    public static boolean isPassword(String password) {
        return password != null && password.matches("[\\x21-\\x7e]{6,20}");
    }

    /**
     * 验证码：4~6 位数字
     */
    public static boolean isYzm(String yzm) {
        return yzm != null && yzm.matches("\\d{4,6}");
    }

    /**
     * 去掉 html 标签，并把 &nbsp; 换成空格
     */
    public static String filterHtml(String html) {
        // [^>]* stops each match at the first closing bracket, so a<b>c</b> becomes ac. A null
        // html throws NullPointerException.
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
    }
}
