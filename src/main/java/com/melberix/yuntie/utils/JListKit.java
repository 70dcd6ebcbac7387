/*
 * Creates empty ArrayLists and treats a null list the same as an empty one.
 */
package com.melberix.yuntie.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class JListKit {

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
