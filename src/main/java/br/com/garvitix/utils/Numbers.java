package br.com.garvitix.utils;

public class Numbers {

    /**
     * The value, or 0 for null.
     */
    public static Double parseDouble(Double value) {
        return value == null ? 0d : value;
    }
}
