/*
 * Stand-in for the maker's base library (com.melnelor.bdf), which no registry serves: only the
 * members this project calls.
 */
package com.melnelor.bdf.util.base;

import org.apache.commons.lang3.StringUtils;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }
}
