/*
 * Treats null, empty and whitespace-only strings alike as empty.
 */
package com.hikvision.sdk.utils;

public class StringUtils {

    public static boolean isStrEmpty(String str){
        return (str == null || str.trim().length() <= 0);
    }
}
