package com.evrinex.fbd.java.ext;

/**
 * Extended string library.
 *
 */
public final class String {
    /**
     * Checks if a String is null or is empty (the trimmed string
     * has length zero)
     */
    public static boolean isNullOrEmpty(java.lang.String s) {
        // The value is trimmed first, so a string of only whitespace also counts as empty.
        return s == null ? true : "".equals(s.trim());
    }
}
