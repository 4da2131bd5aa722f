/*
 * Reports whether a string parses as a double, returning false rather than throwing when the text
 * is not a number.
 */
package com.belvario.utils;

public class ValueUtils {
    public static boolean isDouble(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
