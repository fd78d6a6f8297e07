// Stands in for the maker's library class com.cn.nineshowslibrary.util.StringUtils (not available); written from its callers.
package com.cn.nineshowslibrary.util;

import java.util.regex.Pattern;

/**
 * String checks used by the app: emptiness and the formats of login accounts.
 */
public class StringUtils {

    /** Mainland mobile number: 11 digits starting with 1 and a second digit 3-9. */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private StringUtils() {
    }

    /** true for null or "" (whitespace is not empty). */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** true for null, "" or whitespace only. */
    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isPhoneNumber(String str) {
        return str != null && PHONE_NUMBER.matcher(str.trim()).matches();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str.trim()).matches();
    }

    /**
     * Whether a login name is a mobile-number account. The login screens pass this result on as
     * the "is phone" flag of the password login (bindMobile vs. e-mail / user id).
     */
    public static boolean isAccount(String userName) {
        return isPhoneNumber(userName);
    }

    /** Same check as {@link #isAccount(String)}; called by the forced-login screen. */
    public static boolean isValidAccount(String userName) {
        return isPhoneNumber(userName);
    }
}
