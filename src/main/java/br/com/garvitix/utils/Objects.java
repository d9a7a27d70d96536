/*
 * Null checks and a null fallback for values of any type.
 */
package br.com.garvitix.utils;

public class Objects {

    public static boolean isAnyNull(Object... values) {
        // No arguments give false.
        for (Object value : values) {
            if (value == null) {
                return true;
            }
        }
        return false;
    }

    public static <T> T ifNull(T value, T otherwise) {
        return value == null ? otherwise : value;
    }
}
