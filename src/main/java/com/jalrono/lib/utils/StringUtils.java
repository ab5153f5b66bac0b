package com.jalrono.lib.utils;

import java.util.List;

public class StringUtils {

    /**
     * True only for null or "". A whitespace-only string is not empty; use isBlank for that.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    public static boolean isBlank(String string) {
        return string == null || string.trim().length() == 0;
    }

    public static boolean isNotBlank(String string) {
        return !isBlank(string);
    }

    /**
     * Null gives null.
     */
    public static String toString(CharSequence text) {
        return text == null ? null : text.toString();
    }

    /**
     * Upper-cases the first letter of each space-separated word, so "new delhi" gives "New Delhi".
     */
    public static String capitalizeWord(String string) {
        if (isEmpty(string)) {
            return string;
        }
        StringBuilder sb = new StringBuilder(string);
        for (int i = 0; i < sb.length(); i++) {
            if (i == 0 || sb.charAt(i - 1) == ' ') {
                sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Joins the non-empty entries with the separator; an empty or null list gives "".
     */
    public static String joinNotEmpty(List<String> strings, String separator) {
        StringBuilder sb = new StringBuilder();
        if (strings != null) {
            for (String string : strings) {
                if (isNotEmpty(string)) {
                    if (sb.length() > 0) {
                        sb.append(separator);
                    }
                    sb.append(string);
                }
            }
        }
        return sb.toString();
    }
}
