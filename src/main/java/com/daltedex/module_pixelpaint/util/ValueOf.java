package com.daltedex.module_pixelpaint.util;

public class ValueOf {

    /** A number's int value, or a decimal string parsed; 0 for null or anything else. */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
