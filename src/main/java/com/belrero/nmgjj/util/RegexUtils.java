package com.belrero.nmgjj.util;

public class RegexUtils {

    /**
     * 11-digit mainland mobile number.
     */
    public static boolean checkMobile(String mobile) {
        // matches() must cover the whole string, so no anchors are needed: a "1" and then ten more
        // digits.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * 居民身份证号: 15 digits, or 17 digits and a digit or X.
     */
    public static boolean checkIdCard(String idCard) {
        // A lower-case x is accepted as the last character too.
        return idCard != null && idCard.matches("\\d{15}|\\d{17}[\\dXx]");
    }

    /**
     * Letters and digits only.
     */
    public static boolean checkNumOrAlphabet(String str) {
        return str != null && str.matches("[A-Za-z0-9]+");
    }
}
