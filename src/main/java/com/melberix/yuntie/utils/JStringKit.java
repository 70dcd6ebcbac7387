/*
 * String emptiness checks in which null counts as empty, like the zero-length string.
 */
package com.melberix.yuntie.utils;

/**
 * String checks.
 */
public class JStringKit {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
