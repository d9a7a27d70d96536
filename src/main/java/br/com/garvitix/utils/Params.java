package br.com.garvitix.utils;

import java.util.HashMap;
import java.util.Map;

public class Params {

    /**
     * The pairs of a URL-style query ("a=1&b=2") in a mutable map; values stay URL-encoded. A key
     * without "=" maps to "".
     */
    public static Map<String, String> splitQuery(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : Strings.split(query, "&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int index = pair.indexOf('=');
            if (index < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return params;
    }
}
