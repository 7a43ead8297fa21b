package com.zenlanor.zhiyoucloudservice.util;

/**
 * The account and password rules that the agent forms state in their error texts.
 */
public class PasswordUtils {

    /**
     * 5 to 16 letters, digits and underscores, the first a letter or a digit.
     */
    public static boolean isValidAccount(String account) {
        return account != null && account.matches("[A-Za-z0-9][A-Za-z0-9_]{4,15}");
    }

    /**
     * 6 to 18 characters, each a letter, a digit or a printable ASCII symbol (no spaces), with at
     * least two of those three kinds.
     */
    public static boolean isValidPassword(String password) {
        if (password == null || !password.matches("[\\x21-\\x7E]{6,18}")) {
            return false;
        }
        int kinds = 0;
        if (password.matches(".*[A-Za-z].*")) kinds++;
        if (password.matches(".*[0-9].*")) kinds++;
        if (password.matches(".*[^A-Za-z0-9].*")) kinds++;
        return kinds >= 2;
    }
}
