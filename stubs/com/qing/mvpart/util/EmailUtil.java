/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * EmailUtil: checks the form of an e-mail address.
 */
package com.qing.mvpart.util;

import java.util.regex.Pattern;

public class EmailUtil {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }
}
