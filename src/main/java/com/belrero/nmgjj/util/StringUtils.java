package com.belrero.nmgjj.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    /**
     * 手机号校验: null when valid, else the error text for EditText.setError.
     */
    public static String isEligiblePhone(String phone) {
        // Only null and "" get the first message. A blank or malformed number fails the pattern
        // and gets the second one.
        if (phone == null || phone.isEmpty()) {
            return "请输入手机号码！";
        }
        if (!RegexUtils.checkMobile(phone)) {
            return "请输入正确的手机号码！";
        }
        return null;
    }

    /**
     * 邮编校验: null when valid (6 digits), else the error text.
     */
    public static String isZIPCode(String zipCode) {
        if (zipCode == null || zipCode.isEmpty()) {
            return "请输入邮政编码！";
        }
        if (!zipCode.matches("\\d{6}")) {
            return "请输入6位邮政编码！";
        }
        return null;
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // "& 0xff" keeps negative bytes from sign-extending, and %02x pads to two digits,
                // so the 16-byte digest always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must provide both MD5 and UTF-8, so this is not expected to
            // happen.
            throw new RuntimeException(e);
        }
    }

    /**
     * 证件号脱敏: keeps the first 4 and last 4 characters, the rest become '*'.
     */
    public static String getPrivateIdcard(String idcard) {
        // With eight characters or fewer there would be nothing left to mask, so such strings, and
        // null, come back unchanged.
        if (idcard == null || idcard.length() <= 8) {
            return idcard;
        }
        StringBuilder sb = new StringBuilder(idcard.substring(0, 4));
        // For an 18-character number this keeps 4, masks 10 and keeps 4.
        for (int i = 4; i < idcard.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(idcard.substring(idcard.length() - 4));
        return sb.toString();
    }
}
