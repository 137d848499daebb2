package com.evrinex.fbd.java.ext;

/**
 * Extended collection library.
 *
 */
public final class Collection {
    /**
     * Checks if a Collection instance is null or is empty.
     */
    public static boolean isNullOrEmpty(java.util.Collection<?> c) {
        // Treats null and a collection with zero elements alike, both as empty.
        return c == null || c.size() == 0;
    }
}
