package com.melberix.yuntie.utils;

import java.util.regex.Pattern;

/**
 * Checks of numbers typed by the user.
 */
public class IsNumUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern ZIP = Pattern.compile("^[1-9]\\d{5}$");

    /**
     * A mainland mobile number: 11 digits starting with 13..19.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * A postcode: 6 digits, not starting with 0.
     */
    public static boolean isZipNO(String zipString) {
        return zipString != null && ZIP.matcher(zipString).matches();
    }
}
