/*
 * Returns a new StringBuilder holding str; a null str appends the four characters null.
 */
package com.bralelor.camera.library.util;

public class StringUtils {
    public static StringBuilder newStringBuilder(String str) {
        return new StringBuilder().append(str);
    }
}
