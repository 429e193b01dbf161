package com.miletra.citybaobase.base.utils;

/**
 * 字符串判空
 */
public class StringUtil {

    /**
     * null 或 "" 时为 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null 或去掉首尾空白后为 "" 时为 true
     */
    public static boolean isEmptyAfterTrim(String str) {
        return str == null || str.trim().length() == 0;
    }
}
