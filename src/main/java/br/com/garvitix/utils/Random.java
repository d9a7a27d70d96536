package br.com.garvitix.utils;

import java.util.concurrent.ThreadLocalRandom;

public class Random {

    /**
     * A number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
