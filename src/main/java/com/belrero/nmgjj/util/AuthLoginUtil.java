package com.belrero.nmgjj.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The credentials of the last login (phone, id card, md5 password), kept for the auto-login in
 * MainActivity.
 */
public class AuthLoginUtil {
    private static final String FILE_NAME = "auth_login";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_IDCARD = "idCard";
    private static final String KEY_PASSWORD = "password";

    private SharedPreferences shared;

    private AuthLoginUtil(Context context) {
        shared = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns a new wrapper on each call; all instances read and write the same preferences file.
     */
    public static AuthLoginUtil getInstance(Context context) {
        return new AuthLoginUtil(context);
    }

    /**
     * Saves the credentials after a login; logout saves "", "", "".
     */
    public void upDataUserinfo(String phone, String idCard, String password) {
        // commit() writes synchronously, so the caller blocks until the values are stored.
        shared.edit().putString(KEY_PHONE, phone).putString(KEY_IDCARD, idCard)
                .putString(KEY_PASSWORD, password).commit();
    }

    /**
     * Only the password changes; the saved phone and idCard are kept.
     */
    public void upDataPassword(String password) {
        shared.edit().putString(KEY_PASSWORD, password).commit();
    }

    public void upDataPhone(String phone) {
        shared.edit().putString(KEY_PHONE, phone).commit();
    }

    /**
     * {phone, idCard, password} in the order of ManagementBusinessWS.memberLogin, or null when no
     * password is saved (never logged in, or logged out).
     */
    public String[] getUserinfo() {
        String password = shared.getString(KEY_PASSWORD, "");
        // An empty password counts as logged out, even if a phone or idCard is still saved.
        if (TextUtils.isEmpty(password)) {
            return null;
        }
        // A missing phone or idCard comes back as an empty string, never as null.
        return new String[]{shared.getString(KEY_PHONE, ""), shared.getString(KEY_IDCARD, ""), password};
    }
}
