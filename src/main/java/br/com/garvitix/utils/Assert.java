/*
 * Argument guards: each throws IllegalArgumentException carrying the caller's message when its
 * check fails.
 */
package br.com.garvitix.utils;

public class Assert {

    public static void nonEmpty(String value, String message) {
        // Null and "" both fail; a blank " " passes.
        if (Strings.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void nonNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
