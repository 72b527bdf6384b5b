/*
 * Parses numbers leniently: Convert2Int falls back to parsing a double and truncating, so "3.7"
 * gives 3, while null or bad text gives 0.
 */
package com.belrero.util;

/**
 * 宽松的类型转换，无法转换时返回 0
 */
public class ObjectHelper {

    public static int Convert2Int(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return (int) Convert2Double(value);
        }
    }

    public static int Convert2Int(float value) {
        return (int) value;
    }

    public static double Convert2Double(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
