/*
 * Unchecked cast to the caller's inferred type; mismatches surface only where the result is used.
 */
package br.com.garvitix.utils;

public class Cast {

    @SuppressWarnings("unchecked")
    public static <T> T of(Object object) {
        return (T) object;
    }

}
