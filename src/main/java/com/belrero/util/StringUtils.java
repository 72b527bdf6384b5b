/*
 * String checks used across the app.
 */
package com.belrero.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        // Blank text and the exact string "null" also count as empty.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /**
     * 车牌号：省份简称 + 字母 + 5 或 6 位字母数字
     */
    public static boolean isCarNo(String carNo) {
        // Only uppercase letters pass, and the whole string must match, so the length is 7 or 8.
        return carNo != null && carNo.matches("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}$");
    }
}
